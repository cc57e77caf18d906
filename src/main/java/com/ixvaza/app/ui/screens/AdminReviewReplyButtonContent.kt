/*
 * Shows a reply icon and then a label that vm.tr picks from two language variants, inside a
 * RowScope.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Reply
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.ixvaza.app.AppViewModel

@Composable
internal fun RowScope.AdminReviewReplyButtonContent(vm: AppViewModel) {
    // The icon has no content description, and the label beside it names the action.
    Icon(Icons.Outlined.Reply, null)
    Text(vm.tr(" ឆ្លើយតប", " Reply"))
}
