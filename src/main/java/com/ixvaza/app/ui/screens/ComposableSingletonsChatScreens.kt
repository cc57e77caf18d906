/*
 * Holds shared icon lambdas for the chat screens as top-level values, so each slot gets one stable
 * instance; each draws an outlined Material icon with no content description in its container's
 * content color.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@kotlin.jvm.JvmField
internal val refreshIcon: @Composable () -> Unit = { -> Icon(imageVector = Icons.Outlined.Refresh, contentDescription = null) }

@kotlin.jvm.JvmField
internal val refreshButtonIcon: @Composable () -> Unit = { -> Icon(imageVector = Icons.Outlined.Refresh, contentDescription = null) }

@kotlin.jvm.JvmField
internal val closeIcon: @Composable () -> Unit = { -> Icon(imageVector = Icons.Outlined.Close, contentDescription = null) }
