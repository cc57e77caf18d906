/*
 * Notification metadata carrying an unread count that defaults to zero.
 */
package com.ixvaza.app.data

data class NotificationsMeta(
    val unread: Int = 0,
)
