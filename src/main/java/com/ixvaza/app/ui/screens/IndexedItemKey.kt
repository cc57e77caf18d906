/*
 * Maps a list index to the key function's result for that item.
 */
package com.ixvaza.app.ui.screens

class IndexedItemKey<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
