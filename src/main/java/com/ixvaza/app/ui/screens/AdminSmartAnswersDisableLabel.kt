/*
 * A composable RowScope slot that shows, as Text, whatever vm.tr returns for the two label
 * strings; the scope is not used.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ixvaza.app.AppViewModel

class AdminSmartAnswersDisableLabel(
    private val vm: AppViewModel,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(vm.tr("បិទចម្លើយ", "Disable"))
    }
}
