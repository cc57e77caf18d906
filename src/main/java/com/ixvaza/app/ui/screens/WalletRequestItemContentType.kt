package com.ixvaza.app.ui.screens

class WalletRequestItemContentType(
  val type: (Any?) -> Any?,
  val items: List<Any>,
) : (Int) -> Any? {
  /**
   * index must lie within items; the item found there goes to type.
   */
  override fun invoke(index: Int) = type(items[index])
}
