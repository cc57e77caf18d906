/*
 * Marks every notification read in the repository, then reloads the list and unread count, then
 * refreshes realtime state.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.AppNotification

import kotlinx.coroutines.CoroutineScope

internal suspend fun markAllNotificationsRead(
    vm: AppViewModel,
    scope: CoroutineScope,
    notes: MutableState<List<AppNotification>>,
    unread: MutableIntState,
) {
    vm.repository.notificationReadAll()
    // The reload comes after the repository call, so notes and unread show the new read status.
    scope.loadNotifications(vm, notes, unread)
    vm.refreshRealtime()
}
