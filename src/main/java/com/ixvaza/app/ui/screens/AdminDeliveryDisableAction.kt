/*
 * Click callback that starts the provider-disable flow in a new coroutine on scope, so invoke
 * returns at once.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.AdminDeliveryProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AdminDeliveryDisableAction(
    private val scope: CoroutineScope,
    private val model: AppViewModel,
    private val provider: AdminDeliveryProvider,
    private val error: MutableState<String?>,
    private val rows: MutableState<List<AdminDeliveryProvider>>
) : () -> Unit {
    override fun invoke() {
        scope.launch { 
            // The same scope is handed on, and adminDeliveryDisable passes it to
            // loadDeliveryProviders for the reload after the disable call.
            adminDeliveryDisable(
                model, 
                provider, 
                error, 
                scope, 
                rows
            ) 
        }
    }
}
