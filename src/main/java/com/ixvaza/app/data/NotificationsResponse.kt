/*
 * Notification list result: ok flag, notifications, unread metadata and an optional error.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.AppNotification

data class NotificationsResponse(
    val ok: Boolean = false,
    val data: List<AppNotification> = emptyList(),
    val meta: NotificationsMeta = NotificationsMeta(),
    val error: String? = null,
)
