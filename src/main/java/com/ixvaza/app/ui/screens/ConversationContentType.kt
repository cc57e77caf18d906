/*
 * Maps a list index to its item's content type through the given selector.
 */
package com.ixvaza.app.ui.screens

class ConversationContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
