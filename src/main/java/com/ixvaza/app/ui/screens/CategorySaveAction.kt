/*
 * Saves a new or existing category through the repository, trimming both names and attaching any
 * picked image as a data URL. The result goes to onSaved or onError, and saving is then reset to
 * false.
 */
package com.ixvaza.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.CategorySaveRequest
import com.ixvaza.app.model.Category
import com.ixvaza.app.util.imageUriToDataUrl

internal class CategorySaveAction(
    private val imageUri: MutableState<Uri?>,
    private val context: Context,
    private val vm: AppViewModel,
    private val category: Category?,
    private val name: MutableState<String>,
    private val nameEn: MutableState<String>,
    private val onSaved: () -> Unit,
    private val onError: (String) -> Unit,
    private val saving: MutableState<Boolean>,
) {
    suspend fun perform() {
        val uri = imageUri.value
        // Image is limited to 8 MB when converted to a data URL
        val imgData = if (uri != null) imageUriToDataUrl(context, uri, 8388608) else ""
        val result = runCatching {
            // With no category, id 0, an empty slug and sort order 0 are sent, and is_active is
            // true because null != 0; for an existing category, is_active 1 stays true and 0
            // becomes false.
            vm.repository.adminCategorySave(
                CategorySaveRequest(
                    id = category?.id ?: 0L,
                    name = name.value.trim(),
                    name_en = nameEn.value.trim(),
                    slug = category?.slug ?: "",
                    sort_order = category?.sort_order ?: 0,
                    is_active = category?.is_active != 0,
                    image_base64 = imgData,
                ),
            )
        }
        // A response with ok false counts as a failure; its error, or "Save failed" when that is
        // null, goes to onError.
        result.onSuccess { saved -> if (saved.ok) onSaved() else onError(saved.error ?: "Save failed") }
        result.onFailure { onError(it.message ?: "Save failed") }
        saving.value = false
    }
}
