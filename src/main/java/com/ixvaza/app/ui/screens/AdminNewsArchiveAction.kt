/*
 * Archives one admin news article through the repository, then reloads the admin news list into
 * the shared rows state.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.AdminNewsArticle
import kotlinx.coroutines.CoroutineScope

internal class AdminNewsArchiveAction(
    private val vm: AppViewModel,
    private val row: AdminNewsArticle,
    private val errorState: MutableState<String?>,
    private val scope: CoroutineScope,
    private val rowsState: MutableState<List<AdminNewsArticle>>,
) {
    suspend fun run() {
        // Any failure is caught and its message is stored in the error state instead of being
        // thrown.
        runCatching { vm.repository.adminNewsArchive(row.id) }.exceptionOrNull()?.let { setErrorMessage(errorState, it.message) }
        // Runs even when archiving failed, so the list is reloaded after either outcome.
        loadAdminNews(scope, vm, rowsState, errorState)
    }
}
