package com.ixvaza.app.ui.screens

/**
 * A dynamically typed key function.
 *
 * @see items
 */
class WalletRequestItemKey(val key: (Any) -> Any, val items: List<Any>) : (Int) -> Any? {
  /**
   * Throws IndexOutOfBoundsException when index is outside items.
   */
  override fun invoke(index: Int): Any = key(items[index])
}
