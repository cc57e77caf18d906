/*
 * Turns a store detail grid index into the key of its item.
 */
package com.ixvaza.app.ui.screens

internal class StoreDetailGridKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
