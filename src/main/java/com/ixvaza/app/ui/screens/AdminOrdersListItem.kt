/*
 * Renders one row of an admin orders list as a clickable card showing the order's number, buyer,
 * item count, total, payment and order status, and creation time. The row comes from the held list
 * by index. The card body and the View button both pass the order id to the same onOpen callback,
 * so either one leads to the same place.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.Order
import com.ixvaza.app.model.Product

import kotlinx.coroutines.CoroutineScope

private class AdminOrdersListItem(
    private val items: List<Order>,
    private val onOpen: (Long) -> Unit,
    private val vm: AppViewModel,
    private val scope: CoroutineScope,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val rows: androidx.compose.runtime.MutableState<List<Product>>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // index must be a valid position in items, or the lookup throws; the caller has to size
        // the list to items.
        val order = items[index]
        Card(modifier = Modifier.fillMaxWidth().clickable { onOpen(order.id) }) {
            Column(Modifier.padding(14.dp)) {
                Text("#${order.order_number}")
                // A null buyer name shows as "-", while a null created_at below shows as an empty
                // line.
                Text(order.buyer_name ?: "-")
                // A positive count is printed as is, so 3 gives "Product/cart: 3". Zero or a
                // negative count gives "Product/cart: Cart".
                Text("Product/cart: ${order.items_count.takeIf { it > 0 }?.toString() ?: "Cart"}")
                Text("$${order.total}")
                Text("Payment/status: ${order.payment_status} / ${order.status}")
                Text(order.created_at ?: "")
                // Does the same as tapping the card.
                Button(onClick = { onOpen(order.id) }) { Text("View") }
            }
        }
    }
}
