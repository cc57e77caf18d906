/*
 * Renders one lazy-list conversation row by index as a ConversationCard. A click on the card calls
 * openThread with that conversation's id.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.ChatConversation

class ConversationItemContent(
    private val items: List<ChatConversation>,
    private val vm: AppViewModel,
    private val mode: String,
    private val openThread: (Long) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val conversation = items[index]
        // Keyed on openThread and conversation, so the same click lambda is reused across
        // recompositions until either one changes.
        val onClick = remember(openThread, conversation) { { openThread(conversation.id) } }
        ConversationCard(vm, conversation, mode, onClick)
    }
}
