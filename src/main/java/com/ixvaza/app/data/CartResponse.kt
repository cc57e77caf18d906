/*
 * Returns cart items and a CartSummary; absent fields fall back to false, an empty list or a
 * default summary.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.CartItem
import com.ixvaza.app.model.CartSummary

data class CartResponse(
    val ok: Boolean = false,
    val data: List<CartItem> = emptyList(),
    val summary: CartSummary = CartSummary(),
    val error: String? = null
)
