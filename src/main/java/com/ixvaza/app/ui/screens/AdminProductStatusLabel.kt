/*
 * Picks a status symbol for an admin product row.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class AdminProductStatusLabel(
    private val status: String,
) {
    @Composable
    operator fun invoke(
        rowScope: RowScope,
    ) {
        // "published" shows a check mark and "rejected" a cross; any other string, empty included,
        // shows an hourglass.
        Text(if (status == "published") "✓" else if (status == "rejected") "✕" else "⏳")
    }
}
