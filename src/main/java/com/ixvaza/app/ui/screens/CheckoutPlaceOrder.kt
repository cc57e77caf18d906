/*
 * Places an order by sending the chosen payment method, notes and address id to the repository's
 * checkout call, then writes the outcome back into the caller's Compose state. A successful order
 * marks the cart checked out, then either stores a payment recipient or calls onPlaced.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.CheckoutRequest
import com.ixvaza.app.model.KhqrRecipient
import kotlinx.coroutines.CoroutineScope

internal class CheckoutPlaceOrder(
    private val vm: AppViewModel,
    private val payment: MutableState<String>,
    private val notes: MutableState<String>,
    private val selectedAddressId: MutableLongState,
    private val onPlaced: () -> Unit,
    private val recipient: MutableState<KhqrRecipient?>,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val result = runCatching {
            vm.repository.checkout(
                CheckoutRequest(
                    payment_method = payment.value,
                    notes = notes.value,
                    address_id = selectedAddressId.longValue
                )
            )
        }
        result.onSuccess { response ->
            if (response.ok) {
                vm.markCartCheckedOut()
                // When a payment recipient comes back it is stored for the caller to show, and
                // onPlaced does not run; onPlaced runs only when the recipient is null.
                response.payment_recipient?.let { recipient.value = it } ?: onPlaced()
            } else {
                // A response that is not ok only reports its error text and leaves the cart
                // unmarked.
                error.value = response.error
            }
        }
        result.onFailure { error.value = it.message }
        // This runs after both handlers, so busy is cleared however the call ends.
        busy.value = false
    }
}
