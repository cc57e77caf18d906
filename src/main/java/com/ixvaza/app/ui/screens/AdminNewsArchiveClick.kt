/*
 * Click handler, usable as a plain no-argument function, that starts archiving one row without
 * blocking the caller.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.AdminNewsArticle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AdminNewsArchiveClick(
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val row: AdminNewsArticle,
    private val errorState: MutableState<String?>,
    private val rowsState: MutableState<List<AdminNewsArticle>>,
) : () -> Unit {
    override fun invoke() {
        // The suspend archive call and reload run in a launched coroutine, and the same scope is
        // passed on to the action.
        scope.launch {
            AdminNewsArchiveAction(vm, row, errorState, scope, rowsState).run()
        }
    }
}
