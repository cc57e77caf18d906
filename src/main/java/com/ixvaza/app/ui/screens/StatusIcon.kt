/*
 * Shows a single-character Text symbol for an order status string inside a row.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.StatusIcon(status: String) {
    // Any unmatched status, including differently cased ones, shows the cross.
    Text(when (status) {
        "confirmed" -> "✓"
        "processing" -> "⚙"
        "shipped" -> "🚚"
        "completed" -> "★"
        else -> "✕"
    })
}
