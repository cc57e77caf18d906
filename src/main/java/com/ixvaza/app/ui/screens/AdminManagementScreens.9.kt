package com.ixvaza.app.ui.screens

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.AdminDashboard
import com.ixvaza.app.model.Category
import com.ixvaza.app.model.Order
import com.ixvaza.app.model.Product
import com.ixvaza.app.model.User
import com.ixvaza.app.model.WalletRequest
import com.ixvaza.app.ui.components.AppTopBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun setAdminDashboard(state: MutableState<AdminDashboard?>, dashboard: AdminDashboard?) {
    state.value = dashboard
}


private fun setAdminProducts(state: MutableState<List<Product>>, products: List<Product>) {
    state.value = products
}


private fun setAdminProductId(state: MutableLongState, value: Long) {
    state.longValue = value
}


private fun setAdminProductsText(state: MutableState<String>, value: String) {
    state.value = value
}


private fun setAdminUsers(state: MutableState<List<User>>, users: List<User>) {
    state.value = users
}


private fun setAdminUsersText(state: MutableState<String>, value: String) {
    state.value = value
}


private fun setAdminCategories(state: MutableState<List<Category>>, categories: List<Category>) {
    state.value = categories
}


private fun setAdminCategorySelection(state: MutableState<Category?>, category: Category?) {
    state.value = category
}


private fun setAdminCategoriesText(state: MutableState<String>, value: String) {
    state.value = value
}


private fun setCategoryDialogText(state: MutableState<String>, value: String) {
    state.value = value
}


private fun setCategoryDialogExtraText(state: MutableState<String>, value: String) {
    state.value = value
}


private fun setCategoryDialogImage(state: MutableState<Uri?>, uri: Uri?) {
    state.value = uri
}


private fun setAdminWalletRequests(state: MutableState<List<WalletRequest>>, requests: List<WalletRequest>) {
    state.value = requests
}


private fun setAdminWalletSelection(state: MutableState<Pair<WalletRequest, String>?>, selection: Pair<WalletRequest, String>?) {
    state.value = selection
}


private fun setAdminNoteText(state: MutableState<String>, value: String) {
    state.value = value
}


private fun setAdminWalletText(state: MutableState<String>, value: String) {
    state.value = value
}


@Composable
private fun adminOrdersTopBar(model: AppViewModel) {
    AppTopBar(model.tr("គ្រប់គ្រង Order", "Admin orders"))
}


@Composable
private fun adminOrdersContent(
    model: AppViewModel,
    onOrderClick: (Long) -> Unit,
    scope: CoroutineScope,
    error: MutableState<String?>,
    orders: MutableState<List<Order>>,
    pad: PaddingValues,
) {
    // The list's top padding comes from the scaffold through pad, and contentPadding adds spacing
    // inside the scrolling area.
    LazyColumn(
        Modifier.padding(pad),
        contentPadding = PaddingValues(12.dp, 10.dp, 12.dp, 92.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The error shows as the first item, above whatever rows are still loaded, so a failed
        // action or reload never empties the list.
        val message = adminOrdersError(error)
        if (message != null) {
            item { Text(message, color = MaterialTheme.colorScheme.error) }
        }
        // Rows are keyed by order id so each item's state follows its order across reloads;
        // LazyColumn rejects a list that holds the same id twice.
        items(adminOrdersRows(orders), key = { order -> order.id }) { order ->
            AdminOrderItem(order, onOrderClick, model, scope, error, orders)
        }
    }
}

private fun setAdminOrders(state: MutableState<List<Order>>, orders: List<Order>) {
    state.value = orders
}

private fun setAdminOrdersError(state: MutableState<String?>, value: String?) {
    state.value = value
}

// Fetches the admin orders; on failure the current rows stay and the error message is stored.
private fun loadAdminOrders(
    scope: CoroutineScope,
    model: AppViewModel,
    orders: MutableState<List<Order>>,
    error: MutableState<String?>,
) {
    // Success replaces the rows but leaves the stored error as it was; failure keeps the current
    // rows and stores the exception message, which may be null.
    scope.launch {
        runCatching { model.repository.adminOrders() }
            .onSuccess { setAdminOrders(orders, it.data) }
            .onFailure { setAdminOrdersError(error, it.message) }
    }
}

@Composable
private fun AdminOrderItem(
    order: Order,
    onOrderClick: (Long) -> Unit,
    model: AppViewModel,
    scope: CoroutineScope,
    error: MutableState<String?>,
    state: MutableState<List<Order>>,
) {
    // Tapping anywhere on the card opens the order by id; the action buttons handle their own
    // taps.
    Card(Modifier.fillMaxWidth().clickable { onOrderClick(order.id) }) {
        Column(
            Modifier.fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "#${order.id} ${order.customerName}",
                    Modifier.weight(1f),
                    fontWeight = FontWeight.Black
                )
                StatusPill(model.orderStatusLabel(order.status), orderStatusColor(order.status))
            }
            Text(order.phone, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(
                "${model.tr("ទំនិញ", "Items")}: ${order.itemsCount} • ${KhDateFormat.dateTime(order.createdAt)}",
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Text(
                Money.usd(order.totalPriceUsd),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold
            )
            // A missing shipping code shows a translated placeholder instead of an empty line.
            Text(
                order.shippingCode ?: model.tr("មិនទាន់មាន Shipping Code", "No shipping code"),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Only orders in these two statuses get the cancel and complete actions; any other
            // status shows the card with no buttons.
            if (order.status == "pending" || order.status == "processing") {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    OutlinedButton(
                        {
                            // After a successful cancel the whole list is fetched again instead of
                            // patched locally, so the status shown is the one the repository
                            // returns. A failed cancel stores its message and leaves the rows
                            // untouched.
                            scope.launch {
                                runCatching { model.repository.cancelOrder(order.id) }
                                    .onSuccess { loadAdminOrders(scope, model, state, error) }
                                    .onFailure { setAdminOrdersError(error, it.message) }
                            }
                        },
                        shape = RoundedCornerShape(8.dp)
                    ) { Text(model.tr("បោះបង់", "Cancel")) }
                    Button(
                        {
                            // Same flow as cancel: reload on success, store the message on
                            // failure.
                            scope.launch {
                                runCatching { model.repository.completeOrder(order.id) }
                                    .onSuccess { loadAdminOrders(scope, model, state, error) }
                                    .onFailure { setAdminOrdersError(error, it.message) }
                            }
                        },
                        Modifier.weight(1f),
                        shape = RoundedCornerShape(8.dp)
                    ) { Text("Complete") }
                }
            }
        }
    }
}
