/*
 * Click handler that picks a payment method by writing its code into shared payment state.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ixvaza.app.model.PaymentMethodOption

internal class SelectPaymentMethod(
    private val method: PaymentMethodOption,
    private val payment: MutableState<String>
) : () -> Unit {
    override fun invoke() { payment.value = method.code }
}
