/*
 * Launches a coroutine that disables one smart answer by its id, stores the message of any thrown
 * exception in errorState, and then reloads the list.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.AdminChatFaq
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Disables a smart answer, records any failure message and reloads the list either way. */
class AdminSmartAnswersDisableAction(
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val row: AdminChatFaq,
    private val errorState: MutableState<String?>,
    private val rowsState: MutableState<List<AdminChatFaq>>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // runCatching turns a failed call into a value, so the reload below still runs.
            val err = runCatching {
                vm.repository.adminChatFaqDisable(row.id)
            }.exceptionOrNull()
            if (err != null) errorState.value = err.message
            // This reload runs on success and on failure alike, so the rows are refreshed either
            // way.
            loadAdminSmartAnswers(scope, vm, rowsState, errorState)
        }
    }
}
