package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.Order
import kotlinx.coroutines.launch

// Dialog asking the admin for a message when requesting evidence or rejecting a request.
@Composable
private fun AdminNoteDialog(vm: AppViewModel, action: String, onDismiss: () -> Unit, onSubmit: (String) -> Unit) {
    // The draft lives only while the dialog is composed; reopening starts blank.
    var note by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(vm.tr(if (action == "evidence") "ស្នើភស្តុតាង" else "បដិសេធសំណើ", if (action == "evidence") "Request evidence" else "Reject request")) },
        text = { OutlinedTextField(note, { note = it }, modifier = Modifier.fillMaxWidth(), label = { Text(vm.tr("សារទៅអ្នកប្រើ", "Message to user")) }) },
        confirmButton = { Button(onClick = { onSubmit(note.trim()) }, enabled = note.isNotBlank()) { Text(vm.tr("ផ្ញើ", "Send")) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(vm.tr("បោះបង់", "Cancel")) } }
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminOrdersScreen(vm: AppViewModel, onOpen: (Long) -> Unit) {
    // Starts empty, so the empty-state card shows until the first fetch returns.
    var rows by remember { mutableStateOf<List<Order>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Fetches the admin orders, newest first.
    fun load() { scope.launch { vm.ordersApi.adminOrders().onSuccess { rows = it.sortedByDescending { o -> o.id }; error = null }.onFailure { error = it.message ?: "Unable to load" } } }
    // Keyed on the realtime revision, so it loads on first composition and again on every change.
    // load() launches in the screen scope, not the effect's, so a key change does not cancel a
    // fetch already running; whichever finishes last sets rows.
    LaunchedEffect(vm.realtimeRevision) { load() }
    Scaffold(topBar = { TopAppBar(title = { Text(vm.tr("ការកម្មង់អាជ្ញាបណ្ណ", "License orders")) }) }) { pad ->
        Box(Modifier.fillMaxSize().padding(pad)) {
            // An error hides any rows kept from an earlier success until the next successful load
            // clears it. orEmpty() is needed because a delegated var cannot be smart-cast.
            if (error != null) NoticeCard(error.orEmpty(), error = true, modifier = Modifier.padding(16.dp))
            else if (rows.isEmpty()) EmptyStateCard(vm.tr("មិនទាន់មានអាជ្ញាបណ្ណ", "No licenses yet"), vm.tr("សំណើថ្មីនឹងបង្ហាញនៅទីនេះ។", "New requests will appear here."), Modifier.padding(16.dp))
            else LazyColumn(contentPadding = PaddingValues(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Keys must be unique ids; a duplicate id makes LazyColumn throw.
                items(rows, key = { it.id }) { order ->
                    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp), elevation = CardDefaults.cardElevation(1.dp)) {
                        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                            // weight(1f) gives the text whatever width the chip and button leave,
                            // so long plan names ellipsize instead of pushing them off.
                            Column(Modifier.weight(1f)) {
                                Text(order.planName, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
                                Text("ID: ${order.userId ?: "—"} · ${order.devices} device(s)", style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                Text("${order.price} ${order.currency} · ${order.durationMonths} month(s)", style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            }
                            StatusChip(order.status, Modifier.padding(horizontal = 8.dp))
                            IconButton(onClick = { onOpen(order.id) }) { Icon(Icons.Default.Visibility, "details") }
                        }
                    }
                }
            }
            // Drawn last in the Box so it overlays the top end in all three states, which leaves a
            // way to retry after an error.
            IconButton(onClick = { load() }, modifier = Modifier.align(Alignment.TopEnd)) { Icon(Icons.Default.Refresh, "refresh") }
        }
    }
}
