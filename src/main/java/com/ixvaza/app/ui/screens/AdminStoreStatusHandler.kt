/*
 * Returns a callback that takes the new status string, so a status control can fire it once per
 * choice.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.Store

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Marks the store busy, sends the new status, then reloads the list.
internal fun adminStoreStatusHandler(
    store: Store,
    scope: CoroutineScope,
    busy: MutableLongState,
    vm: AppViewModel,
    error: MutableState<String?>,
    load: () -> Unit,
): (String) -> Unit = { status ->
    busy.longValue = store.id
    scope.launch {
        // Any failure is caught and its message goes into error, so the steps below still run.
        runCatching { vm.repository.adminStoreStatus(store.id, status) }
            .onFailure { error.value = it.message }
        // Resets to 0L whether the request succeeded or failed.
        busy.longValue = 0L
        // Reloads even after a failure.
        load()
    }
}
