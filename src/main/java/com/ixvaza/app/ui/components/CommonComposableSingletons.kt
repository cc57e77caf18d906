/*
 * Holds reusable composable icon and slot lambdas in one object, so every use shares one instance
 * of each.
 */
package com.ixvaza.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object CommonComposableSingletons {
    /**
     * Draws nothing, for row-scoped slots that must receive some content.
     */
    val emptyRowContent: @Composable RowScope.() -> Unit = {
    }
    /**
     * Null content description marks the icon as decorative.
     */
    val backArrowIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.ArrowBack, null)
    }
    val retryText: @Composable RowScope.() -> Unit = {
        Text("Retry")
    }
    /**
     * Sized to 18 dp, unlike the back arrow.
     */
    val smallAddIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Add, null, modifier = Modifier.size(18.dp))
    }
}
