/*
 * Renders one seller order card as a column: a header with order number, buyer, date, price and
 * status pill, then read-only chips, phone and address, then status-change buttons, then a View
 * link. The buttons come from sellerNextStatuses(order.status). Each button launches
 * updateSellerOrderStatus in the caller's scope and hands it the caller-owned busyOrder, loading,
 * error and rows state to update. While busyOrder holds any nonzero value, every status button on
 * the card is disabled.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.Order
import com.ixvaza.app.ui.components.StatusPill
import com.ixvaza.app.ui.components.formatPricePair

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * This composable only reads busyOrder; the four mutable states are passed through unchanged to
 * updateSellerOrderStatus.
 */
@Composable
internal fun ColumnScope.SellerOrderCardContent(
    order: Order,
    model: AppViewModel,
    onOpenOrder: (Long) -> Unit,
    scope: CoroutineScope,
    busyOrder: MutableLongState,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    rows: MutableState<List<Order>>
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) {
                Text(order.order_number, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                // A null buyer_name falls back to a localized label; model.tr is given both
                // language variants of each text.
                Text(order.buyer_name ?: model.tr("អ្នកទិញ", "Buyer"), color = MaterialTheme.colorScheme.onSurfaceVariant)
                // Null or blank dates are skipped, so no empty line is drawn.
                if (!order.created_at.isNullOrBlank()) {
                    Text(order.created_at, style = MaterialTheme.typography.bodySmall)
                }
            }
            Column(horizontalAlignment = Alignment.End) {
                // formatPricePair builds the shown price from total and total_usd using the app
                // configuration.
                Text(formatPricePair(model.appConfig, order.total, order.total_usd), fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(4.dp))
                StatusPill(order.status)
            }
        }

        HorizontalDivider()

        // Read-only info chips
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The empty onClick makes these chips display-only.
            AssistChip(onClick = {}, label = { Text("#${order.id}") })
            AssistChip(onClick = {}, label = { Text(order.status) })
        }
        if (!order.phone.isNullOrBlank()) {
            Text("${model.tr("ទូរស័ព្ទ", "Phone")}: ${order.phone}", style = MaterialTheme.typography.bodySmall)
        }
        // listOfNotNull drops null parts and the filter drops blank ones before joining. For
        // example, address "St 1" with province null gives "St 1", and two blank values give "",
        // which hides the line.
        val addressLine = listOfNotNull(
            order.address,
            order.province
        ).filter { it.isNotBlank() }.joinToString(" · ")
        if (addressLine.isNotBlank()) {
            Text(addressLine, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }

        // An empty list means this status offers the seller no action.
        val nextStatuses = sellerNextStatuses(order.status)
        if (nextStatuses.isNotEmpty()) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Every button uses weight(1f), so the buttons split the row width equally.
                nextStatuses.forEach { status ->
                    val action: () -> Unit = {
                        scope.launch {
                            updateSellerOrderStatus(order, status, model, busyOrder, loading, error, rows)
                        }
                    }
                    // "cancelled" gets an outlined button with a fixed Cancel label, while any
                    // other status uses its raw string as the label.
                    if (status == "cancelled") {
                        // The button compares busyOrder with zero, not with order.id, so an update
                        // on any order disables it.
                        val actionEnabled = busyOrder.longValue == 0L
                        OutlinedButton(
                            onClick = action,
                            modifier = Modifier.weight(1f),
                            enabled = actionEnabled
                        ) {
                            Text(model.tr("បោះបង់", "Cancel"))
                        }
                    } else {
                        val actionEnabled = busyOrder.longValue == 0L
                        Button(
                            onClick = action,
                            modifier = Modifier.weight(1f),
                            enabled = actionEnabled
                        ) {
                            Text(status)
                        }
                    }
                }
            }
        } else if (order.status == "shipped") {
            // This hint appears only when a shipped order has no seller transitions left.
            Text(
                model.tr("រង់ចាំអ្នកទិញបញ្ជាក់ទទួលទំនិញ", "Waiting for buyer to confirm receipt"),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // Passes only the order id to the caller's callback.
        TextButton(onClick = { onOpenOrder(order.id) }, modifier = Modifier.align(Alignment.End)) {
            Text(model.tr("មើល", "View"))
        }
    }
}
