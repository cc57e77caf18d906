package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.WalletRequest
import com.ixvaza.app.ui.components.AppTopBar
import kotlinx.coroutines.launch

@Composable
fun AdminWalletRequestsScreen(vm: AppViewModel) {
    val rows = remember { mutableStateOf(emptyList<WalletRequest>()) }
    // Holds the request and the action chosen for the note dialog; null means no dialog is shown.
    val pending = remember { mutableStateOf<Pair<WalletRequest, String>?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Reload the requests whenever the realtime revision changes
    LaunchedEffect(vm.realtimeRevision) {
        // On failure the current rows are kept and only the message is shown.
        scope.launch { runCatching { vm.repository.adminWalletRequests() }.onSuccess { rows.value = it.data }.onFailure { error.value = it.message } }
    }
    Scaffold(topBar = { AppTopBar(vm.tr("សំណើ Wallet", "Wallet requests")) }) { pad ->
        LazyColumn(modifier = Modifier.padding(pad), contentPadding = PaddingValues(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 92.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            error.value?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
            // Rows are keyed by id, so ids must be unique within the list, or the LazyColumn
            // throws.
            items(rows.value, key = { it.id }) { item ->
                Surface(shape = MaterialTheme.shapes.medium, tonalElevation = 1.dp, modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                        Text(item.userName, fontWeight = FontWeight.Bold)
                        Text("${money(item.amount, vm.language)} • ${item.status}")
                        Text("${item.method}${item.transactionId?.let { " • $it" }.orEmpty()}")
                        Text(item.bankName ?: "")
                        Text(item.accountName ?: "")
                        Text(item.accountNumber ?: "")
                        item.screenshotUrl?.let { Text(it) }
                        item.note?.let { Text(AccountStatusCopy.localized(vm.language, it), color = MaterialTheme.colorScheme.onSurfaceVariant) }
                        // The status is compared as an exact lowercase string, so only rows whose
                        // status is exactly "pending" get actions.
                        if (item.status == "pending") {
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // Approve needs no note, so it calls the repository directly.
                                // Marking the row "approved" locally removes these buttons at
                                // once.
                                Button(modifier = Modifier.weight(1f), onClick = { scope.launch { runCatching { vm.repository.approveWalletRequest(item.id) }.onSuccess { rows.value = rows.value.map { if (it.id==item.id) it.copy(status="approved") else it }; vm.refreshRealtime() }.onFailure { error.value = it.message } } }) { Text(vm.tr("យល់ព្រម", "Approve")) }
                                // Reject only opens the note dialog; the request is sent once the
                                // dialog confirms.
                                OutlinedButton(modifier = Modifier.weight(1f), onClick = { pending.value = item to "reject" }) { Text(vm.tr("បដិសេធ", "Reject")) }
                            }
                        }
                    }
                }
            }
        }
    }
    pending.value?.let { (request, action) ->
        AdminNoteDialog(vm, action, { pending.value = null }, { text ->
            val note = text.trim().ifBlank { null }
            // Updates the row locally before refreshing, so the card reflects the result at once.
            // Any action other than "reject" is treated as a reset back to "pending". The dialog
            // closes only on success; on failure it stays open with the error shown.
            scope.launch { runCatching { if (action=="reject") vm.repository.rejectWalletRequest(request.id, note) else vm.repository.resetWalletRequest(request.id, note) }.onSuccess { rows.value = rows.value.map { if (it.id==request.id) it.copy(status=if(action=="reject") "rejected" else "pending", note=note) else it }; pending.value = null; vm.refreshRealtime() }.onFailure { error.value = it.message } }
        })
    }
}
