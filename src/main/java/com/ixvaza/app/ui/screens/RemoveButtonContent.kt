/*
 * Draws the inside of a remove button: an outlined delete icon, a 6 dp gap and a label picked by
 * vm.tr from two language variants. It follows the same layout as EditButtonContent.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixvaza.app.AppViewModel


internal class RemoveButtonContent(private val vm: AppViewModel) {
    @Composable
    fun invoke(rowScope: RowScope) {
        // A null description makes the icon decorative, since the label below names the action.
        Icon(Icons.Outlined.Delete, contentDescription = null)
        // The caller lays these children out in a row, so this width is a horizontal gap.
        Spacer(Modifier.width(6.dp))
        Text(vm.tr("លុប", "Remove"))
    }
}
