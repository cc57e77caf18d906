/*
 * Adds a product to the cart and opens the cart only on an ok response. A thrown error counts as a
 * failure, and busy is cleared afterwards.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ixvaza.app.AppViewModel

internal suspend fun productDetailProAddToCart(
    model: AppViewModel,
    id: Long,
    goCart: () -> Unit,
    busyState: MutableState<Boolean>,
) {
    val response = runCatching { model.addToCart(id) }.getOrNull()
    if (response?.ok == true) {
        goCart()
    }
    busyState.value = false
}
