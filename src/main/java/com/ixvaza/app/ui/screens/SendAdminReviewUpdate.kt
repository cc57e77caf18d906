/*
 * Sends a review's new status with its type and current reply, then reloads the reviews.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.AdminReviewItem

import kotlinx.coroutines.CoroutineScope

internal suspend fun sendAdminReviewUpdate(
    vm: AppViewModel,
    row: AdminReviewItem,
    status: String,
    error: MutableState<String?>,
    scope: CoroutineScope,
    type: MutableState<String>,
    rows: MutableState<List<AdminReviewItem>>
) {
    // A null reply is sent as an empty string, and a failure only sets error, so the reload still
    // runs.
    runCatching { vm.repository.adminReviewUpdate(row.id, row.review_type, status, row.admin_reply.orEmpty()) }
        .onFailure { error.value = it.message }
    loadAdminReviews(scope, vm, type, rows, error)
}
