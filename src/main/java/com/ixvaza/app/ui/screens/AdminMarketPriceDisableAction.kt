/*
 * Disables one market price inside a coroutine on the given scope and puts any failure message
 * into the shared error state. It then reloads the price list into the rows state.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.AdminMarketPrice

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class AdminMarketPriceDisableAction(
    private val vm: AppViewModel,
    private val row: AdminMarketPrice,
    private val errorState: MutableState<String?>,
    private val scope: CoroutineScope,
    private val rowsState: MutableState<List<AdminMarketPrice>>
) : () -> Unit {
    override fun invoke() {
        // launch returns at once, so invoke does not wait for the disable request or the reload.
        scope.launch {
            // A failure is only recorded here and does not stop the reload that follows.
            runCatching { vm.repository.adminMarketPriceDisable(row.id) }
                .onFailure { error -> setAdminMarketPricesError(errorState, error.message) }
            // Reload the list whether or not disabling succeeded
            loadAdminMarketPrices(scope, vm, rowsState, errorState)
        }
    }
}
