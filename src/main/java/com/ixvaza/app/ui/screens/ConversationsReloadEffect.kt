/*
 * Suspending effect body that does the same work as ConversationsLoadEffect. It calls
 * loadChatConversations for mode with the loading, rows and error states and ignores the scope.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.ChatConversation
import kotlinx.coroutines.CoroutineScope

class ConversationsReloadEffect(
    private val loading: MutableState<Boolean>,
    private val vm: AppViewModel,
    private val mode: String,
    private val rows: MutableState<List<ChatConversation>>,
    private val error: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loadChatConversations(loading, vm, mode, rows, error)
    }
}
