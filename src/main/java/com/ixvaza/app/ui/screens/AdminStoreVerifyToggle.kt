package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.Store

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Marks the store busy, sends the verified flag (keeping its featured flag), then reloads the list.
internal fun adminStoreVerifyToggle(
    store: Store,
    scope: CoroutineScope,
    busy: MutableLongState,
    vm: AppViewModel,
    error: MutableState<String?>,
    load: () -> Unit,
): (Boolean) -> Unit = { checked ->
    busy.longValue = store.id
    scope.launch {
        // Errors become the shown message instead of escaping, so the busy reset and reload below
        // run either way. The current featured flag is sent back unchanged.
        runCatching { vm.repository.adminStoreVerify(store.id, checked, store.is_featured == 1) }
            .onFailure { error.value = it.message }
        busy.longValue = 0L
        load()
    }
}
