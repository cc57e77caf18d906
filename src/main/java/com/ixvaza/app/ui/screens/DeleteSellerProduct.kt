/*
 * Deletes one seller product through the repository and reports the result through the Compose
 * states passed in. An ok response clears confirmDelete, calls loadSellerProducts with rows and
 * refreshes realtime data. A refused response or a thrown exception writes its message to error
 * instead.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.Product
import kotlinx.coroutines.CoroutineScope


internal suspend fun deleteSellerProduct(
    vm: AppViewModel,
    product: Product,
    confirmDelete: MutableState<Product?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    rows: MutableState<List<Product>>,
    deleting: MutableLongState,
) {
    runCatching {
        vm.repository.deleteSellerProduct(product.id)
    }.onSuccess { res ->
        if (res.ok) {
            confirmDelete.value = null
            loadSellerProducts(scope, loading, error, vm, rows)
            vm.refreshRealtime()
        } else {
            error.value = res.error
        }
    }.onFailure { error.value = it.message }
    // This runs on every path, whether the call succeeded, was refused or threw, so the deleting
    // marker is always cleared.
    deleting.longValue = 0L
}
