package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.ChatConversation
import com.ixvaza.app.data.ChatMessage
import kotlinx.coroutines.CoroutineScope

/**
 * Passes the caller's state holders to loadChatThread, so whatever it writes reaches the screen
 * that owns them.
 */
internal class ChatThreadLoadAction(
    private val loading: MutableState<Boolean>,
    private val vm: AppViewModel,
    private val id: Long,
    private val mode: String,
    private val conversation: MutableState<ChatConversation?>,
    private val messages: MutableState<List<ChatMessage>>,
    private val error: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loadChatThread(loading, vm, id, mode, conversation, messages, error)
    }
}
