/*
 * Renders one order in a lazy list as a card with rounded corners. It casts the item at index to
 * Order and passes it to SellerOrdersCardContent. The view model, open callback, coroutine scope
 * and shared state holders go with it.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.Order

import kotlinx.coroutines.CoroutineScope

class SellerOrdersOrderItem(
    val items: List<Any?>,
    val vm: AppViewModel,
    val onOpenOrder: (Order) -> Unit,
    val scope: CoroutineScope,
    val busyOrder: MutableLongState,
    val loading: MutableState<Boolean>,
    val error: MutableState<String?>,
    val rows: MutableState<List<Order>>,
) {
    @Composable
     fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws ClassCastException if items holds anything but an Order at this index.
        val order = items[index] as Order
        Card(shape = RoundedCornerShape(18.dp)) {
            // The state holders are passed as objects rather than their values, so the card
            // content can read and update the list's shared state.
            SellerOrdersCardContent(
                order = order,
                vm = vm,
                onOpenOrder = onOpenOrder,
                scope = scope,
                busyOrder = busyOrder,
                loading = loading,
                error = error,
                rows = rows,
            )
        }
    }
}
