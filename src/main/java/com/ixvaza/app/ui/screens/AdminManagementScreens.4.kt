package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.Product
import com.ixvaza.app.model.User
import com.ixvaza.app.ui.components.AppTopBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The caller owns all the state passed here, and each row gets the same holders so it can update
 * them.
 */
@Composable
fun adminProductsProContent(
    onProductClick: (Product) -> Unit,
    model: AppViewModel,
    scope: CoroutineScope,
    errorState: MutableState<String?>,
    productsState: MutableState<List<Product>>,
    countState: MutableLongState,
    pad: PaddingValues,
) {
    LazyColumn(
        Modifier.padding(pad),
        contentPadding = PaddingValues(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 92.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The error row sits above the products, and the products still show while an error is
        // displayed.
        val error = errorState.value
        if (error != null) item { Text(error, color = MaterialTheme.colorScheme.error) }
        val products = productsState.value
        // Keys must be unique across the list, since LazyColumn throws on a duplicate key; they
        // also keep each row's state attached to its product when the list reorders.
        items(products, key = { it.id }) { product ->
            AdminProductItem(product, onProductClick, model, scope, countState, errorState, productsState)
        }
    }
}

@Composable
fun AdminUsersProScreen(vm: AppViewModel) {
    // Kept with remember, so these survive recomposition but not a configuration change.
    val users = remember { mutableStateOf<List<User>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val revision = vm.realtimeRevision

    // Fetches the admin user list; keeps the old rows and reports the message on failure.
    fun load() {
        scope.launch {
            runCatching {
                vm.repository.adminUsers()
            }.onSuccess { users.value = it.data }.onFailure { error.value = it.message }
        }
    }

    // Runs on first composition and again whenever revision changes. The fetch is launched in
    // scope rather than in this effect, so a restart doesn't cancel an earlier fetch.
    LaunchedEffect(revision) { load() }
    Scaffold(topBar = { AppTopBar(vm.tr("អ្នកប្រើប្រាស់", "Admin users")) }) { pad ->
        adminUsersContent(scope, vm, error, users, pad)
    }
}

@Composable
private fun adminUsersContent(scope: CoroutineScope, model: AppViewModel, errorState: MutableState<String?>, usersState: MutableState<List<User>>, pad: PaddingValues) {
    LazyColumn(Modifier.padding(pad), contentPadding = PaddingValues(12.dp)) {
        val errorText = errorState.value
        if (errorText != null) item { Text(errorText, color = MaterialTheme.colorScheme.error) }
        items(usersState.value, key = { it.id }) { }
    }
}
