/*
 * Turns a per-payment-option content-type function into one that takes an index into items.
 */
package com.ixvaza.app.ui.screens

import com.ixvaza.app.model.PaymentMethodOption

internal class CheckoutItemContentType(
    private val contentType: (PaymentMethodOption) -> Any,
    private val items: List<PaymentMethodOption>,
) : (Int) -> Any {
    /**
     * Out-of-range indexes throw from the list lookup.
     */
    override fun invoke(index: Int): Any = contentType(items[index])
}
