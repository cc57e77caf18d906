/*
 * Sends a wallet request built from the form states through the view model's repository, then
 * writes the outcome back into those states. For a payout, the chosen QR image URI is first turned
 * into a data URL. busy is cleared once the repository call has finished.
 */
package com.ixvaza.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.WalletRequestCreate
import com.ixvaza.app.model.KhqrRecipient
import com.ixvaza.app.model.WalletRequest
import com.ixvaza.app.util.imageUriToDataUrl

suspend fun submitWalletRequest(
    isTopup: Boolean,
    context: Context,
    qrUri: MutableState<Uri?>,
    vm: AppViewModel,
    type: String,
    amount: Double,
    method: MutableState<String>,
    accountName: MutableState<String>,
    accountNumber: MutableState<String>,
    note: MutableState<String>,
    onDone: () -> Unit,
    created: MutableState<WalletRequest?>,
    recipient: MutableState<KhqrRecipient?>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    // Top-ups carry no payout QR image; encoding failures are not caught here.
    val payoutQrImage = if (isTopup) "" else imageUriToDataUrl(context, qrUri.value)
    // Any exception thrown by the repository call becomes a failure here, so it ends up in
    // error.value instead of propagating.
    val result = runCatching {
        vm.repository.createWalletRequest(
            WalletRequestCreate(
                type,
                amount,
                method.value,
                accountName.value,
                accountNumber.value,
                payoutQrImage,
                note.value
            )
        )
    }
    result.onSuccess {
        if (it.ok) {
            created.value = it.data
            // Uses the response's own recipient first and falls back to the one inside data.
            recipient.value = it.recipient ?: it.data?.recipient
            // A top-up never calls onDone, which leaves created and recipient set.
            if (!isTopup) onDone()
        } else error.value = it.error
    }.onFailure { error.value = it.message }
    // Runs after either outcome of the request.
    busy.value = false
}
