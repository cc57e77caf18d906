/*
 * Sends one product's new status to the repository, records any failure, clears the busy id and
 * then reloads the admin product list.
 */
package com.ixvaza.app.ui.screens

import com.ixvaza.app.AppViewModel

internal class AdminProductStatusUpdate(
    private val vm: AppViewModel,
    private val product: com.ixvaza.app.model.Product,
    private val status: String,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val busy: androidx.compose.runtime.MutableLongState,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val rows: androidx.compose.runtime.MutableState<List<com.ixvaza.app.model.Product>>,
) {
    suspend fun run() {
        // runCatching keeps a failure from escaping, so the reset and reload below run either way.
        // A failure's message, which may be null, goes into error.
        runCatching { vm.repository.adminProductStatus(product.id, status) }
            .onFailure { error.value = it.message }
        // Reset to 0 after both success and failure.
        busy.longValue = 0L
        // Called after every attempt with the same scope, rows and error states the request was
        // given.
        loadAdminProducts(scope, vm, rows, error)
    }
}
