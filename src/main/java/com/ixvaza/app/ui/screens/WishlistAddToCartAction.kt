/*
 * Click callback that launches addToCart for the captured product's id in the given scope, without
 * waiting for it to finish.
 */
package com.ixvaza.app.ui.screens

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.Product
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class WishlistAddToCartAction(
  val scope: CoroutineScope,
  val vm: AppViewModel,
  val product: Product,
) : () -> Unit {
  override fun invoke() {
    scope.launch { vm.addToCart(product.id) }
  }
}
