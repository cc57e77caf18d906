/*
 * Maps a list index to its item's key through the given key selector.
 */
package com.ixvaza.app.ui.screens

class ConversationItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
