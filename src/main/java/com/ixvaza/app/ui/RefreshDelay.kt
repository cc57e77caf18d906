/*
 * Clears the refreshing flag 700 ms after each change, because keying on the value restarts the
 * effect.
 */
package com.ixvaza.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

@Composable
private fun RefreshDelay(refreshing: MutableState<Boolean>) {
    LaunchedEffect(refreshing.value) { delay(700); refreshing.value = false }
}
