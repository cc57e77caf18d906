/*
 * Applies one admin action to a wallet request through the repository: "evidence" sends the note
 * as evidence, and any other action value rejects the request with that note. Afterwards it clears
 * noteFor and reloads rows.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.WalletRequest
import kotlinx.coroutines.CoroutineScope

internal class AdminWalletRequestAction(
    private val action: String,
    private val vm: AppViewModel,
    private val request: WalletRequest,
    private val note: String,
    private val error: MutableState<String?>,
    private val noteFor: MutableState<Pair<WalletRequest, String>?>,
    private val refreshScope: CoroutineScope,
    private val rows: MutableState<List<WalletRequest>>,
) {
    suspend fun perform() {
        val result = runCatching {
            if (action == "evidence") vm.repository.adminWalletRequestEvidence(request.id, note)
            else vm.repository.adminWalletRequestUpdate(request.id, "rejected", note)
        }
        result.exceptionOrNull()?.let { error.value = it.message }
        noteFor.value = null
        // The reload runs after both success and failure, so rows is refreshed either way.
        loadAdminWalletRequests(refreshScope, vm, rows, error)
    }
}
