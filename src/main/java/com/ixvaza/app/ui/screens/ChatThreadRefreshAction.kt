/*
 * Suspend action that reloads a chat thread by passing the conversation, messages, loading and
 * error state holders to loadChatThread, which writes results back into them. Unlike the send
 * action, it calls loadChatThread without the trailing true argument.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.ChatConversation
import com.ixvaza.app.data.ChatMessage
import kotlinx.coroutines.CoroutineScope

internal class ChatThreadRefreshAction(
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
