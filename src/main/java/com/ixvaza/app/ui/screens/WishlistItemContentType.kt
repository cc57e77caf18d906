package com.ixvaza.app.ui.screens

class WishlistItemContentType(
  val contentType: (Any?) -> Any?,
  val items: List<Any>,
) : (Int) -> Any? {
  /**
   * index must lie within items; the item found there goes to contentType.
   */
  override fun invoke(index: Int) = contentType(items[index])
}
