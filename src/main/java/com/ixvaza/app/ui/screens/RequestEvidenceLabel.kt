/*
 * Draws an upload-file icon followed by the request-evidence text in a row.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.UploadFile
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.ixvaza.app.AppViewModel

@Composable
internal fun RowScope.RequestEvidenceLabel(vm: AppViewModel) {
    // The content description is null because the text beside it already names the action.
    Icon(Icons.Outlined.UploadFile, contentDescription = null)
    // Both strings begin with a space, which separates the text from the icon.
    Text(vm.tr(" ស្នើភស្តុតាងបន្ថែម", " Request evidence"))
}
