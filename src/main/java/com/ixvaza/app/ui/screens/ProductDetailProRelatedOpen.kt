/*
 * Click handler that passes the captured product's id to openProduct.
 */
package com.ixvaza.app.ui.screens

import com.ixvaza.app.model.Product

internal class ProductDetailProRelatedOpen(
    private val openProduct: (Long) -> Unit,
    private val product: Product,
) : () -> Unit {
    override fun invoke() {
        openProduct(product.id)
    }
}
