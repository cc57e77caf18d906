/*
 * Pairs a navigation route with its display label and icon.
 */
package com.ixvaza.app.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

internal data class NavItem(val route: String, val label: String, val icon: ImageVector)
