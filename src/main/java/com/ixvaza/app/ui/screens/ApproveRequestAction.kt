/*
 * Click handler that marks one wallet request approved through the repository, then reloads the
 * admin request list into the shared rows state.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.WalletRequest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ApproveRequestAction(
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val request: WalletRequest,
    private val errorState: MutableState<String?>,
    private val rowsState: MutableState<List<WalletRequest>>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // A failed update is caught and its message put in errorState, so the coroutine keeps
            // going.
            runCatching { vm.repository.adminWalletRequestUpdate(request.id, "approved") }.onFailure {
                errorState.value = it.message
            }
            // Runs after success or failure, so rows are refreshed either way.
            loadAdminWalletRequests(scope, vm, rowsState, errorState)
        }
    }
}
