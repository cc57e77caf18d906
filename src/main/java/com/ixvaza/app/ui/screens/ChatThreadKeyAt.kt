/*
 * Maps a list index to a lazy-list key by applying key to that message.
 */
package com.ixvaza.app.ui.screens

import com.ixvaza.app.data.ChatMessage

internal class ChatThreadKeyAt(
    private val key: (ChatMessage) -> Any,
    private val items: List<ChatMessage>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
