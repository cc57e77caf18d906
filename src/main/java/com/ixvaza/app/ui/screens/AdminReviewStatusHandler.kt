/*
 * Binds one review row and its screen state so that a status string can be passed as a plain
 * callback, and each call launches sendAdminReviewUpdate on scope.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.AdminReviewItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class AdminReviewStatusHandler(
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val row: AdminReviewItem,
    private val error: MutableState<String?>,
    private val type: MutableState<String>,
    private val rows: MutableState<List<AdminReviewItem>>
) : (String) -> Unit {
    override fun invoke(status: String) {
        // Returns at once, and the update and reload run later in the coroutine.
        scope.launch { sendAdminReviewUpdate(vm, row, status, error, scope, type, rows) }
    }
}
