/*
 * Finds the content type for a list index by applying contentType to the item at that index.
 */
package com.ixvaza.app.ui.screens

internal class OrderDetailProItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
