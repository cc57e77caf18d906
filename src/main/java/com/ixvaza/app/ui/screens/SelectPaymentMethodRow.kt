/*
 * Row click handler with the same effect as SelectPaymentMethod: it stores the method's code as
 * the payment.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ixvaza.app.model.PaymentMethodOption

internal class SelectPaymentMethodRow(
    private val method: PaymentMethodOption,
    private val payment: MutableState<String>
) : () -> Unit {
    override fun invoke() { payment.value = method.code }
}
