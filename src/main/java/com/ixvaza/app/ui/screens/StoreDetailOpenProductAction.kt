/*
 * Binds one product so that a no-argument click action opens it by its id.
 */
package com.ixvaza.app.ui.screens

import com.ixvaza.app.model.Product

internal class StoreDetailOpenProductAction(
    private val openProduct: (Long) -> Unit,
    private val product: Product,
) : () -> Unit {
    override fun invoke() {
        openProduct(product.id)
    }
}
