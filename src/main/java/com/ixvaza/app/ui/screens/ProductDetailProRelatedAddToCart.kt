/*
 * Click handler that adds the captured product to the cart in a new coroutine launched in scope,
 * and returns without waiting for it.
 */
package com.ixvaza.app.ui.screens

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.Product
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ProductDetailProRelatedAddToCart(
    private val scope: CoroutineScope,
    private val model: AppViewModel,
    private val product: Product,
) : () -> Unit {
    override fun invoke() {
        scope.launch { model.addToCart(product.id) }
    }
}
