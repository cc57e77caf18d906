/*
 * Shows a wallet request's direction icon: a south-west arrow for the "topup" type and a
 * north-east arrow for any other type, padded by 10 dp and tinted with the theme's primary colour.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.NorthEast
import androidx.compose.material.icons.outlined.SouthWest
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixvaza.app.model.WalletRequest

@Composable
internal fun WalletRequestIcon(request: WalletRequest) {
    Icon(if (request.request_type == "topup") Icons.Outlined.SouthWest else Icons.Outlined.NorthEast, null, Modifier.padding(10.dp), tint = MaterialTheme.colorScheme.primary)
}
