/*
 * Invoking it stores the given product in confirmDelete, which deleteSellerProduct resets to null
 * only after a successful delete.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ixvaza.app.model.Product

internal class ConfirmDeleteAction(
    private val product: Product,
    private val confirmDelete: MutableState<Product?>,
) : Function0<Unit> {
    override fun invoke() {
        confirmDelete.value = product
    }
}
