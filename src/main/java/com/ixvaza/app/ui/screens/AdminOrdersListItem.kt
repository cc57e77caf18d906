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
        // index must lie within items; an index past the end throws rather than rendering an empty
        // card.
        val o = items[index]
        // Tapping the card and tapping View both call onOpen with the same order id.
        Card(modifier = Modifier.fillMaxWidth().clickable { onOpen(o.id) }) {
            Column(Modifier.padding(14.dp)) {
                Text("#${o.order_number}")
                // A null guest name shows "-", and a null product name shows "Cart".
                Text(o.buyer_name ?: "-")
                Text("Product/cart: ${o.items_count.takeIf { it > 0 }?.toString() ?: "Cart"}")
                // The first $ is a literal currency sign; the second starts the interpolation of
                // total.
                Text("$${o.total}")
                Text("Payment/status: ${o.payment_status} / ${o.status}")
                Text(o.created_at ?: "")
                Button(onClick = { onOpen(o.id) }) { Text("View") }
            }
        }
    }
}
