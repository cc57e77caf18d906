/*
 * Disables one delivery provider through the repository and records any failure message in error.
 * It then reloads the provider list whether or not the call failed.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.AdminDeliveryProvider

import kotlinx.coroutines.CoroutineScope

suspend fun adminDeliveryDisable(
    model: AppViewModel,
    provider: AdminDeliveryProvider,
    error: MutableState<String?>,
    scope: CoroutineScope,
    rows: MutableState<List<AdminDeliveryProvider>>
) {
    val disableError = runCatching {
        model.repository.adminDeliveryProviderDisable(provider.id)
    }.exceptionOrNull()
    // On success, error keeps its previous value and is not cleared.
    if (disableError != null) {
        error.value = disableError.message
    }
    loadDeliveryProviders(scope, model, rows, error)
}
