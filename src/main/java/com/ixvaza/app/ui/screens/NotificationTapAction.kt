/*
 * Handles a tap on a notification. An unread one is marked read in a launched coroutine, and every
 * tap emits the note's action URL as a navigation signal.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.AppNotification
import com.ixvaza.app.realtime.NavigationSignal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class NotificationTapAction(
    private val isUnread: Boolean,
    private val scope: CoroutineScope,
    private val note: AppNotification,
    private val vm: AppViewModel,
    private val notes: MutableState<List<AppNotification>>,
    private val unread: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        if (isUnread) scope.launch { markNotificationRead(vm, note, scope, notes, unread) }
        // This runs without waiting for the launched mark-read work, so navigation can begin
        // before that work finishes.
        NavigationSignal.emit(note.action_url)
    }
}
