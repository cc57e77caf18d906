/*
 * Creates a chat conversation from form state. It converts the optional picked image, builds a
 * request tied to one product, store or order, and sends it through the view model's repository.
 * Success goes to onCreated and failure to errorState, and busyState is cleared at the end.
 */
package com.ixvaza.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.ChatCreateRequest
import com.ixvaza.app.util.imageUriToDataUrl
import kotlinx.coroutines.CoroutineScope

class ChatStartCreate(
    private val context: Context,
    private val vm: AppViewModel,
    private val mode: String,
    private val type: String,
    private val entityId: Long,
    private val imageUri: MutableState<Uri?>,
    private val errorState: MutableState<String>,
    private val busyState: MutableState<Boolean>,
    private val subjectState: MutableState<String>,
    private val bodyState: MutableState<String>,
    private val entityType: String,
    private val onCreated: (Long) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val image = imageUriToDataUrl(context, imageUri.value)
        // A picked image whose conversion comes back blank stops the flow before any request is
        // sent.
        if (imageUri.value != null && image.isBlank()) {
            errorState.value = vm.tr("មិនអាចអានរូបភាពបាន", "Could not read the image")
            busyState.value = false
            return
        }
        val request = ChatCreateRequest(
            subject = subjectState.value.trim(),
            body = bodyState.value.trim(),
            mode = mode,
            type = type,
            product_id = if (entityType == "product") entityId else 0L,
            store_id = if (entityType == "store") entityId else 0L,
            order_id = if (entityType == "order") entityId else 0L,
            image_base64 = image
        )
        runCatching {
            vm.repository.createChat(request)
        }.onSuccess { response ->
            if (response.ok && response.data.conversation_id > 0) {
                vm.refreshRealtime()
                onCreated(response.data.conversation_id)
            } else {
                errorState.value = response.error ?: vm.tr("មិនអាចបង្កើតការសន្ទនាបាន", "Could not create conversation")
            }
        }.onFailure {
            errorState.value = it.message ?: vm.tr("បញ្ហាបណ្តាញ", "Network error")
        }
        // Reached after both success and thrown failure, so the busy flag is cleared either way.
        busyState.value = false
    }
}
