/*
 * Marks one notification read by its id, then reloads the notification list and unread count, and
 * then refreshes realtime state.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.AppNotification

import kotlinx.coroutines.CoroutineScope

internal suspend fun markNotificationRead(
    vm: AppViewModel,
    note: AppNotification,
    scope: CoroutineScope,
    notes: MutableState<List<AppNotification>>,
    unread: MutableIntState,
) {
    // If this call throws, the reload and refresh below are skipped.
    vm.repository.notificationRead(note.id)
    scope.loadNotifications(vm, notes, unread)
    vm.refreshRealtime()
}
