/*
 * Saves a smart answer through the repository and records any failure in the shared error state,
 * then closes the add or edit form and reloads the list with loadAdminSmartAnswers.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.AdminChatFaq
import com.ixvaza.app.data.AdminChatFaqSaveRequest

import kotlinx.coroutines.CoroutineScope

internal suspend fun saveSmartAnswer(
    scope: CoroutineScope,
    model: AppViewModel,
    request: AdminChatFaqSaveRequest,
    error: MutableState<String?>,
    adding: MutableState<Boolean>,
    edit: MutableState<AdminChatFaq?>,
    rows: MutableState<List<AdminChatFaq>>
) {
    // A reply with ok false stores its error text, a thrown exception stores its message, and
    // success leaves error unchanged.
    runCatching { model.repository.adminChatFaqSave(request) }
        .onSuccess { if (!it.ok) error.value = it.error }
        .onFailure { error.value = it.message }
    // Close the editor and reload the list whatever the outcome
    adding.value = false
    edit.value = null
    loadAdminSmartAnswers(scope, model, rows, error)
}
