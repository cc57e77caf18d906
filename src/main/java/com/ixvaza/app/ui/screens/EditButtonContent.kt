/*
 * Draws the inside of an edit button: an outlined edit icon, a 6 dp gap, then a label that vm.tr
 * picks from two language variants.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixvaza.app.AppViewModel

@Suppress("unused")

internal class EditButtonContent(private val vm: AppViewModel) {
    @Composable
    fun invoke(rowScope: RowScope) {
        // A null description makes the icon decorative, because the Text beside it already names
        // the action.
        Icon(Icons.Outlined.Edit, contentDescription = null)
        // The caller places these children in a row, so this spacer acts as a horizontal gap.
        Spacer(Modifier.width(6.dp))
        Text(vm.tr("កែ", "Edit"))
    }
}
