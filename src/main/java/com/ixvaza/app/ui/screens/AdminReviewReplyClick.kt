package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ixvaza.app.data.AdminReviewItem

internal class AdminReviewReplyClick(
    private val row: AdminReviewItem,
    private val replyFor: MutableState<AdminReviewItem?>
) : () -> Unit {
    /**
     * Stores this row in replyFor, replacing any earlier selection.
     */
    override fun invoke() {
        replyFor.value = row
    }
}
