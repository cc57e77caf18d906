/*
 * Composable label for the archive button that passes a Khmer and an English text to vm.tr.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ixvaza.app.AppViewModel

internal class AdminNewsArchiveLabel(
    private val vm: AppViewModel,
) {
    @Composable operator fun RowScope.invoke() = Text(vm.tr("ដាក់ Archive", "Archive"))
}
