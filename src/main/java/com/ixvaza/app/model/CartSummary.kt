/*
 * Totals a cart: item count and subtotal in its currency and USD.
 */
package com.ixvaza.app.model

data class CartSummary(
    val count: Int = 0,
    val subtotal: Double = 0.0,
    val subtotal_usd: Double = 0.0,
    val currency: String = "KHR"
)
