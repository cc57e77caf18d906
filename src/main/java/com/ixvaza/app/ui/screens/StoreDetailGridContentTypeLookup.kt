/*
 * Turns a store detail grid index into the content type of its item.
 */
package com.ixvaza.app.ui.screens

internal class StoreDetailGridContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
