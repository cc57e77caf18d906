/*
 * No-argument callback that opens the captured product by passing its id to openProduct.
 */
package com.ixvaza.app.ui.screens

import com.ixvaza.app.model.Product

internal class WishlistProductOpener(
  val openProduct: (Long) -> Unit,
  val product: Product,
) : () -> Unit {
  override fun invoke() {
    openProduct(product.id)
  }
}
