package com.ixvaza.app.ui.screens

import com.ixvaza.app.data.ChatMessage

internal class ChatThreadContentTypeAt(
    private val contentType: (ChatMessage) -> Any?,
    private val items: List<ChatMessage>,
) : (Int) -> Any? {
    /**
     * The index must be within items, or items[p1] throws IndexOutOfBoundsException.
     */
    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
