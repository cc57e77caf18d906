package com.ixvaza.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.Product
import com.ixvaza.app.ui.components.AppTopBar

import kotlinx.coroutines.launch

@Composable fun AdminProductsProScreen(vm: AppViewModel, onOpen: (Long) -> Unit) {
    val rows = remember { mutableStateOf<List<Product>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val productRevision = remember { mutableLongStateOf(0L) }
    val scope = rememberCoroutineScope()
    fun load() {
        scope.launch {
            runCatching { vm.repository.adminProducts() }
                .onSuccess { response ->
                    rowsOf(rows, response.data)
                    // A successful response also overwrites the error, so a null error clears any
                    // message left by an earlier failure, and rows are replaced even when an error
                    // is returned.
                    errorOf(error, response.error)
                }
                .onFailure { throwable ->
                    errorOf(error, throwable.message)
                }
        }
    }
    // Reload whenever the realtime revision changes
    LaunchedEffect(vm.realtimeRevision) {
        // The effect also runs on first composition, giving the initial load. Each load runs in
        // the screen's scope, so a newer revision does not cancel one still in flight.
        load()
    }
    Scaffold(topBar = {
        AppTopBar(
            vm.tr("គ្រប់គ្រងទំនិញ", "Admin products")
        )
    }) { pad ->
        scaffoldContent(onOpen, vm, scope, error, rows, productRevision, pad)
    }
}

@Composable private fun AdminMenu(label: String, icon: ImageVector, onClick: () -> Unit) {
    // The whole card is the tap target. Both icons pass a null description, so only the label is
    // announced.
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        ListItem(
            headlineContent = {
                Text(label, fontWeight = FontWeight.SemiBold)
            },
            leadingContent = {
                Icon(icon, null, tint = MaterialTheme.colorScheme.primary)
            },
            trailingContent = {
                Icon(Icons.Rounded.ChevronRight, null)
            }
        )
    }
}

private fun rowsOf(target: MutableState<List<Product>>, value: List<Product>) {
    target.value = value
}

private fun errorOf(target: MutableState<String?>, value: String?) {
    target.value = value
}
