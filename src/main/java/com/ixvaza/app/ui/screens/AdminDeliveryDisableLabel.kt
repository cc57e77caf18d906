/*
 * Composable label for the disable-provider action, callable only within a RowScope.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.ixvaza.app.AppViewModel

class AdminDeliveryDisableLabel(
    private val vm: AppViewModel
) {
    @Composable
    operator fun RowScope.invoke() {
        // Shows whatever vm.tr returns for this pair of label strings.
        Text(vm.tr("បិទសេវា", "Disable"))
    }
}
