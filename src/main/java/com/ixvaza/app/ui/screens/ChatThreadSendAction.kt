/*
 * Sends the draft text and an optional attached image for chat id in the given mode, then updates
 * the screen state. The image is first turned into a data URL. An ok response clears the draft and
 * the attachment and reloads the thread, while a rejected response or a thrown exception puts a
 * message into error. busy is set back to false both on the early abort and after the send
 * completes.
 */
package com.ixvaza.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.ChatConversation
import com.ixvaza.app.data.ChatMessage
import com.ixvaza.app.util.imageUriToDataUrl
import kotlinx.coroutines.CoroutineScope

internal class ChatThreadSendAction(
    private val context: Context,
    private val vm: AppViewModel,
    private val imageUri: MutableState<Uri?>,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val id: Long,
    private val mode: String,
    private val draft: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val conversation: MutableState<ChatConversation?>,
    private val messages: MutableState<List<ChatMessage>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val dataUrl = imageUriToDataUrl(context, imageUri.value)
        // An attached image that could not be encoded aborts the send
        if (imageUri.value != null && dataUrl.isBlank()) {
            error.value = vm.tr("មិនអាចអានរូបភាពបាន", "Could not read the image")
            busy.value = false
            return
        }
        // Any exception thrown by sendChat lands in onFailure below rather than escaping invoke.
        val result = runCatching {
            vm.repository.sendChat(id, draft.value.trim(), mode, dataUrl)
        }
        result.onSuccess { response ->
            if (!response.ok) {
                error.value = response.error ?: vm.tr("ផ្ញើមិនបាន", "Could not send")
            } else {
                // Clearing the draft and attachment only after an ok response keeps the user's
                // input when the send fails.
                draft.value = ""
                imageUri.value = null
                loadChatThread(loading, vm, id, mode, conversation, messages, error, true)
                vm.refreshRealtime()
            }
        }.onFailure {
            error.value = it.message ?: vm.tr("បញ្ហាបណ្តាញ", "Network error")
        }
        busy.value = false
    }
}
