/*
 * Callable that passes the held product's id to onOpen.
 */
package com.ixvaza.app.ui.screens

private class AdminProductOpenAction(
    private val onOpen: (Long) -> Unit,
    private val product: com.ixvaza.app.model.Product,
) : () -> Unit {
    override fun invoke() {
        onOpen(product.id)
    }
}
