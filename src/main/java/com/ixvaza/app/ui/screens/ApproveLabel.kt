/*
 * Draws the approve label in a row, passing Khmer and English wording to vm.tr.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.ixvaza.app.AppViewModel

@Composable
private fun RowScope.ApproveLabel(vm: AppViewModel) {
    Text(vm.tr("អនុម័ត", "Approve"))
}
