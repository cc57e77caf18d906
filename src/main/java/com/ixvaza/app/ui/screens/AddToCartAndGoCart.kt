/*
 * Adds a product to the cart, opens the cart only on an ok result, then clears the busy flag.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ixvaza.app.AppViewModel

private suspend fun addToCartAndGoCart(
    model: AppViewModel,
    id: Long,
    goCart: () -> Unit,
    busy: MutableState<Boolean>,
) {
    // An exception from addToCart becomes null, so it skips navigation but still resets busy.
    val msg = runCatching { model.addToCart(id) }.getOrNull()
    if (msg?.ok == true) {
        goCart()
    }
    busy.value = false
}
