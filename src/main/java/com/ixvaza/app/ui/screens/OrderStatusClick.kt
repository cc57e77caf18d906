/*
 * Serves as a no-argument click callback; each call launches a coroutine in the supplied scope
 * that runs OrderStatusUpdate for this order and target status.
 */
package com.ixvaza.app.ui.screens

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.Order
import kotlinx.coroutines.launch

class OrderStatusClick(
    private val scope: kotlinx.coroutines.CoroutineScope, private val vm: AppViewModel, private val order: Order,
    private val status: String,
    private val errorState: androidx.compose.runtime.MutableState<String>,
    private val rowsState: androidx.compose.runtime.MutableState<List<Order>>
) : () -> Unit {
    override fun invoke() { launchUpdate() }
    private fun launchUpdate() {
        // Repeated clicks start separate coroutines; earlier ones are not cancelled.
        scope.launch(block = OrderStatusUpdate(vm, order, status, errorState, scope, rowsState))
    }
}
