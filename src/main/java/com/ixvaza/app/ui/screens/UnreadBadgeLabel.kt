/*
 * Shows, inside a row, the text that vm.tr returns for the pair of unread-label strings.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.ixvaza.app.AppViewModel

@Composable
internal fun RowScope.UnreadBadgeLabel(vm: AppViewModel) {
    Text(vm.tr("ថ្មី", "Unread"))
}
