/*
 * Invoking it passes only the product's id to onEdit, not the Product itself.
 */
package com.ixvaza.app.ui.screens

import com.ixvaza.app.model.Product

internal class EditProductAction(
    private val onEdit: (Long) -> Unit,
    private val product: Product,
) : Function0<Unit> {
    override fun invoke() {
        onEdit(product.id)
    }
}
