/*
 * Shows the disable button's label inside a row, using the text vm.tr returns for a Khmer and an
 * English label.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.ixvaza.app.AppViewModel

internal class AdminMarketPriceDisableButtonText(
    private val vm: AppViewModel
) {
    @Composable
    fun RowScope.Content() {
        Text(vm.tr("បិទតម្លៃនេះ", "Disable"))
    }
}
