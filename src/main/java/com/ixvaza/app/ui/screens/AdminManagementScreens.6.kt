package com.ixvaza.app.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.R
import com.ixvaza.app.model.Category
import com.ixvaza.app.ui.components.AppTopBar
import kotlinx.coroutines.launch

/**
 * Lists categories for admins and mirrors each loaded list into languageViewModel.globalCategories
 * so other screens read the same data.
 */
@Composable
fun AdminCategoriesScreen(vm: AppViewModel) {
    val categoriesState = remember { mutableStateOf<List<Category>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val editing = remember { mutableStateOf<Category?>(null) }
    val showDialog = remember { mutableStateOf(false) }

    // Reload helper that ALSO refreshes the shared languageViewModel so other screens stay in sync.
    val reload: () -> Unit = {
        vm.adminListCategories(
            onError = { msg -> error.value = msg },
            onSuccess = { cats ->
                categoriesState.value = cats
                vm.languageViewModel.globalCategories.value = cats // update global store
            }
        )
    }

    // initial load once
    LaunchedEffect(Unit) { reload() }

    Scaffold(
        topBar = {
            AppTopBar(
                title = vm.tr("ប្រភេទផលិតផល", "Product categories"),
                actions = { IconButton(onClick = { showDialog.value = true }) { Icon(Icons.Filled.Add, null) } }
            )
        }
    ) { pad ->
        LazyColumn(
            modifier = Modifier.padding(pad),
            contentPadding = PaddingValues(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 92.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The last load error is shown as the first row above the list.
            error.value?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
            // Keys must be unique, because LazyColumn throws on duplicate keys, so each category
            // id can appear only once in the list.
            items(categoriesState.value, key = { it.id }) { c ->
                CategorySettingsListItem(
                    category = c,
                    highlight = false, // no explicit "active" concept for categories
                    onClick = { editing.value = c },
                    trailing = null
                )
            }
        }
    }
}

/**
 * A null category means the dialog creates a new one; otherwise it edits that category's names and
 * image.
 */
@Composable
private fun CategoryDialog(
    model: AppViewModel,
    category: Category?,
    onDismiss: () -> Unit,
    onSaved: () -> Unit,
    onError: (String) -> Unit
) {
    // Keyed on category, so opening the dialog for a different category re-seeds both fields from
    // it; imageUri and saving are not keyed and carry over.
    var name by remember(category) { mutableStateOf(category?.name ?: "") }
    var nameEn by remember(category) { mutableStateOf(category?.name_en ?: "") }

    val imageUri = remember { mutableStateOf<Uri?>(null) }
    // Disables Save while a request runs, so repeated taps do not send duplicate creates or
    // updates.
    var saving by remember { mutableStateOf(false) }

    val context = LocalContext.current
    // This scope is cancelled when the dialog leaves composition, which also cancels a save still
    // in flight.
    val scope = rememberCoroutineScope()

    // GetContent hands back null when the picker is cancelled, which clears any image picked
    // earlier.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        imageUri.value = uri
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                enabled = !saving && name.isNotBlank(),
                onClick = {
                    saving = true
                    scope.launch {
                        // Upload runs first, so a failed upload throws before any create or update
                        // call and no category is written. The catch only sees throws made here;
                        // failures reported later through the callbacks reach onError without
                        // passing through it.
                        try {
                            // 1) Upload image (only if picked)
                            val imagePath: String? = imageUri.value?.let { uri ->
                                model.adminUploadCategoryImage(uri, context)
                            }

                            // 2) Create/Update Category with image_path (whether new or unchanged)
                            if (category == null) {
                                // Only the create path writes the shared store; the new category
                                // is appended at the end without re-sorting.
                                model.adminCreateCategoryWithImage(
                                    name = name.trim(),
                                    nameEn = nameEn.ifBlank { null },
                                    imagePath = imagePath,
                                    onSuccess = { newCat ->
                                        saving = false
                                        // keep shared store in sync
                                        model.languageViewModel.globalCategories.value =
                                            (model.languageViewModel.globalCategories.value + newCat)
                                        onSaved()
                                    },
                                    onError = {
                                        saving = false
                                        onError(it)
                                    }
                                )
                            } else {
                                // A null imagePath means no new image was picked this time.
                                model.adminUpdateCategoryWithImage(
                                    id = category.id,
                                    name = name.trim(),
                                    nameEn = nameEn.ifBlank { null },
                                    imagePath = imagePath,
                                    onSuccess = {
                                        saving = false
                                        onSaved()
                                    },
                                    onError = {
                                        saving = false
                                        onError(it)
                                    }
                                )
                            }
                        } catch (e: Exception) {
                            // Reset so Save is enabled again after a failure; a message-less
                            // exception still shows text.
                            saving = false
                            onError(e.message ?: "Unknown error")
                        }
                    }
                }
            ) { Text(model.tr("រក្សាទុក", "Save")) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(model.tr("បោះបង់", "Cancel")) } },
        title = { Text(if (category == null) model.tr("បន្ថែមប្រភេទ", "Add category") else model.tr("កែប្រភេទ", "Edit category")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // A freshly picked local image wins over the stored one. The remote URL gets
                // updated_at, or the id when that is null, as its second argument.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Preview: picked image (local URI) or current remote URL
                    AsyncImage(
                        // wrap with Uri.parse so Coil receives a Uri
                        model = imageUri.value?.let { android.net.Uri.parse(it.toString()) }
                            ?: model.imageUrl(category?.image_url, category?.updated_at ?: category?.id?.toString()),
                        contentDescription = null,
                        modifier = Modifier
                            .size(72.dp)
                            .clip(RoundedCornerShape(8.dp)),
                        placeholder = painterResource(id = R.drawable.no_image),
                        error = painterResource(id = R.drawable.no_image)
                    )
                    OutlinedButton(onClick = { picker.launch("image/*") }) {
                        // The checkmark shows that a new image is waiting to be uploaded on Save.
                        Text(if (imageUri.value == null) model.tr("រូបភាព", "Image") else "✓")
                    }
                }
                // Whitespace-only input counts as blank, so Save stays disabled and the field
                // shows an error until real text is entered.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    singleLine = true,
                    label = { Text(model.tr("ឈ្មោះ (ខ្មែរ)", "Name (KM)")) },
                    isError = name.isBlank(),
                    supportingText = { if (name.isBlank()) Text(model.tr("តម្រូវឲ្យបំពេញ", "Required")) }
                )
                // Optional; a blank value is sent as null.
                OutlinedTextField(
                    value = nameEn,
                    onValueChange = { nameEn = it },
                    singleLine = true,
                    label = { Text(model.tr("ឈ្មោះ (EN)", "Name (EN)")) }
                )
            }
        }
    )
}
