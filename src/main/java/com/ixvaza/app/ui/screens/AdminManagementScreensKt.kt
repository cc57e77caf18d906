package com.ixvaza.app.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.Category

/**
 * Serves both add (category is null) and edit; the title text follows the same null check.
 */
@Composable
fun CategoryDialog(category: Category?, model: AppViewModel, onDismiss: () -> Unit) {
    // State is keyed by category id, so opening the dialog for another category resets the fields;
    // a null name starts as an empty string.
    var name by remember(category?.id) { mutableStateOf(category?.name.orEmpty()) }
    var nameEn by remember(category?.id) { mutableStateOf(category?.name_en.orEmpty()) }
    // Null means no new image has been picked. A cancelled picker also returns null and clears an
    // earlier pick.
    var imageUri by remember(category?.id) { mutableStateOf<Uri?>(null) }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { imageUri = it }
    // On save, a new category gets sort order 0 and an edited one keeps its own. The dialog closes
    // right after the save call.
    ResponsiveAdminDialog(
        title = {
            Text(
                model.tr(
                    if (category == null) "បន្ថែមប្រភេទ" else "កែប្រភេទ",
                    if (category == null) "Add category" else "Edit category",
                )
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                // A newly picked image takes precedence over the stored one.
                AdminImage(imageUri?.toString() ?: category?.image_url, name)
                // The MIME filter limits the picker to image content.
                OutlinedButton(onClick = { picker.launch("image/*") }) {
                    Icon(Icons.Outlined.Image, contentDescription = null)
                    Text(model.tr(" ជ្រើសរូប", " Choose image"))
                }
                OutlinedTextField(name, { name = it }, label = { Text(model.tr("ឈ្មោះខ្មែរ", "Khmer name")) })
                // Only the Khmer name is required to enable Save. The English name may stay blank.
                OutlinedTextField(nameEn, { nameEn = it }, label = { Text("English name") })
            }
        },
        confirmButton = {
            TextButton(
                enabled = name.isNotBlank(),
                onClick = { model.saveCategory(category?.id, name, nameEn, category?.sort_order ?: 0, imageUri); onDismiss() },
            ) { if (model.loading.value) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp) else Text(model.tr("រក្សាទុក", "Save")) }
        },
        dismissButton = { TextButton(onDismiss) { Text(model.tr("បោះបង់", "Cancel")) } },
    )
}
