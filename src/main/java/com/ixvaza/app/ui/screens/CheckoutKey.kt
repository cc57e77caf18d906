/*
 * Turns a per-option key function into an index-taking one by looking up items[index].
 */
package com.ixvaza.app.ui.screens

import com.ixvaza.app.model.PaymentMethodOption

internal class CheckoutKey(
    private val key: (PaymentMethodOption) -> Any,
    private val items: List<PaymentMethodOption>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
