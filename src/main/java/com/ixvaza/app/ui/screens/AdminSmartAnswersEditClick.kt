package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ixvaza.app.data.AdminChatFaq

/** Opens the given smart answer for editing. */
class AdminSmartAnswersEditClick(
    private val row: AdminChatFaq,
    private val editState: MutableState<AdminChatFaq?>,
) : () -> Unit {
    override fun invoke() {
        // The row object is stored as given, replacing any earlier selection.
        editState.value = row
    }
}
