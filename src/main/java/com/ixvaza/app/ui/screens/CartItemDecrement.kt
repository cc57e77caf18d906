package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.CartItem

// Lowers the quantity of a cart item by one; the cart is only refreshed when the update succeeds.
internal suspend fun decrementCartItem(
    model: AppViewModel,
    item: CartItem,
    items: MutableState<List<CartItem>>,
    subtotal: MutableDoubleState
) {
    // A quantity of 1 asks for 0. On failure the exception is swallowed and the shown items and
    // subtotal stay as they were.
    runCatching { model.updateCartItem(item.id, item.quantity - 1) }
        .onSuccess { cart -> items.applyCart(subtotal, cart) }
}
