/*
 * Draws one payment option as a full-width card with 16dp rounded corners. Tapping the card stores
 * that option in the shared payment state. The card's body comes from PaymentOptionContent, which
 * receives the view model and config.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.PaymentMethodOption

@Composable
private fun LazyItemScope.CheckoutPaymentItem(
    items: List<PaymentMethodOption>,
    payment: MutableState<PaymentMethodOption>,
    vm: AppViewModel,
    config: MutableState<*>,
    index: Int,
) {
    // The index must be within items, or the lookup throws.
    val option = items[index]
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { payment.value = option },
        shape = RoundedCornerShape(16.dp),
    ) { PaymentOptionContent(option, payment, vm, config) } }
