/*
 * Starts an admin product status change for one product. It records that product as busy, then
 * runs the update in the given coroutine scope.
 */
package com.ixvaza.app.ui.screens

import com.ixvaza.app.AppViewModel

import kotlinx.coroutines.launch

internal class AdminProductStatusRequest(
    private val product: com.ixvaza.app.model.Product,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val busy: androidx.compose.runtime.MutableLongState,
    private val vm: AppViewModel,
    private val status: String,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val rows: androidx.compose.runtime.MutableState<List<com.ixvaza.app.model.Product>>,
) : () -> Unit {
    override fun invoke() {
        // Set before launching, so busy already holds this id while the request runs;
        // AdminProductStatusUpdate.run resets it to 0.
        busy.longValue = product.id
        scope.launch { AdminProductStatusUpdate(vm, product, status, error, busy, scope, rows).run() }
    }
}
