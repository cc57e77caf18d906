/*
 * Turns a per-item content-type function into one looked up by list index.
 */
package com.ixvaza.app.ui.screens

internal class AddressItemsContentTypeOf(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
