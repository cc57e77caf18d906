/*
 * Sets the flag true after 1,050 ms; the Unit key starts this only once, not on recomposition.
 */
package com.ixvaza.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

@Composable
private fun MinimumSplashTimer(minimumSplashDone: MutableState<Boolean>) {
    LaunchedEffect(Unit) {
        delay(1_050)
        minimumSplashDone.value = true
    }
}
