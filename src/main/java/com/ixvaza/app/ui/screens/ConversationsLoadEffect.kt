/*
 * Suspending effect body that loads the conversations for mode by calling loadChatConversations.
 * It passes along the loading, rows and error states and ignores the scope argument.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.ChatConversation
import kotlinx.coroutines.CoroutineScope

class ConversationsLoadEffect(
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
