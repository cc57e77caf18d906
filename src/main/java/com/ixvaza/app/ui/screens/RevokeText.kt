/*
 * Renders a row's revoke label as Text, passing Khmer and English wording to vm.tr.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ixvaza.app.AppViewModel

@Composable private fun RowScope.RevokeText(vm: AppViewModel) { Text(vm.tr("ដកចេញ", "Revoke")) }
