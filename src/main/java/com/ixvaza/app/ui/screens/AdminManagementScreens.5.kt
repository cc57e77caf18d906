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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.Category
import com.ixvaza.app.model.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Scaffold content of the admin users screen: an optional error line followed by the user rows.
@Composable
private fun AdminUsersProContent(scope: CoroutineScope, model: AppViewModel, error: MutableState<String?>, rows: MutableState<List<User>>, pad: PaddingValues) {
    LazyColumn(
        modifier = Modifier.padding(pad),
        contentPadding = PaddingValues(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 92.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        usersErrorValue(error)?.let { message -> item { Text(message, color = MaterialTheme.colorScheme.error) } }
        // Rows are keyed by id, so ids must be unique within the list.
        items(usersValue(rows), key = { it.id }) { user ->
            AdminUsersProItem(user, scope, model, error, rows)
        }
    }
}

@Composable
fun AdminCategoriesScreen(model: AppViewModel) {
    val rows = remember { mutableStateOf<List<Category>>(emptyList()) }
    val selected = remember { mutableStateOf<Category?>(null) }
    val showDialog = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val realtimeRevision = model.realtimeRevision

    // Keyed on realtimeRevision, so each change reloads the list. The load runs in the remembered
    // scope rather than the effect's own, so a key change does not cancel a load already in
    // flight.
    LaunchedEffect(realtimeRevision) { loadCategories(scope, model, rows, error) }

    Scaffold(topBar = { CategoriesFab(model, showDialog) }) { pad ->
        CategoriesContent(error, rows, selected, pad)
    }

    // One dialog serves both cases: showDialog with no selection opens an empty one, and a
    // selected category opens it for that category.
    if (showDialogValue(showDialog) || selectedValue(selected) != null) {
        // Both dismiss and save clear both flags, or the condition above would reopen the dialog.
        CategoryDialog(
            model = model,
            category = selectedValue(selected),
            onDismiss = { setShowDialog(showDialog, false); setSelected(selected, null) },
            onSave = { setShowDialog(showDialog, false); setSelected(selected, null); loadCategories(scope, model, rows, error) },
            onError = { setError(error, it) }
        )
    }
}

private fun categoriesValue(value: MutableState<List<Category>>): List<Category> = value.value
private fun categoriesErrorValue(value: MutableState<String?>): String? = value.value
private fun selectedValue(value: MutableState<Category?>): Category? = value.value
private fun showDialogValue(value: MutableState<Boolean>): Boolean = value.value
private fun setShowDialog(value: MutableState<Boolean>, next: Boolean) { value.value = next }

private fun loadCategories(scope: CoroutineScope, model: AppViewModel, rows: MutableState<List<Category>>, error: MutableState<String?>) {
    scope.launch {
        // runCatching also catches cancellation. A failure stores the throwable's message, which
        // may be null and then leaves no visible error line.
        runCatching { model.repository.adminCategories() }
            .onSuccess { setRows(rows, it.data) }
            .onFailure { setError(error, it.message) }
    }
}
