/*
 * Draws the chat message at a list index as a ChatBubble, and sends image taps to the shared
 * previewImage state.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.ChatMessage

internal class ChatThreadItem(
    private val items: List<ChatMessage>,
    private val vm: AppViewModel,
    private val previewImage: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val msg = items[index]
        // remember keeps the same callback for this item across recompositions.
        val onImageClick = remember { ChatImagePreviewCallback(previewImage) }
        ChatBubble(vm, msg, onImageClick)
    }
}
