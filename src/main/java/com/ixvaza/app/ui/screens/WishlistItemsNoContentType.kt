/*
 * Content-type function that returns null for every item, whatever it is.
 */
package com.ixvaza.app.ui.screens

object WishlistItemsNoContentType : (Any?) -> Any? {
  override fun invoke(item: Any?): Any? = null
}
