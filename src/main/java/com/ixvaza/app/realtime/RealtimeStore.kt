package com.ixvaza.app.realtime

import android.content.Context

/**
 * Where the last realtime poll left off. seller_id is the user id the state was saved for (0 when
 * none); a null cursor means polling starts from the beginning.
 */
data class RealtimeState(
    val cursor: Long? = null,
    val unread: Int = 0,
    val seller_id: Long = 0,
    val workspace: String = "buyer",
    val pending_order_ids: List<Long> = emptyList(),
    val pending_notification_ids: List<Long> = emptyList()
)

/** Keeps the realtime cursor and pending ids in their own private preferences file. */
class RealtimeStore(context: Context) {
    private val prefs = context.getSharedPreferences("phumi_realtime", Context.MODE_PRIVATE)

    fun load(): RealtimeState = RealtimeState(
        cursor = if (prefs.contains("cursor")) prefs.getLong("cursor", 0L) else null,
        unread = prefs.getInt("unread", 0),
        seller_id = prefs.getLong("seller_id", 0L),
        workspace = prefs.getString("workspace", "buyer") ?: "buyer",
        pending_order_ids = ids(prefs.getString("pending_order_ids", "")),
        pending_notification_ids = ids(prefs.getString("pending_notification_ids", ""))
    )

    fun save(cursor: Long, unread: Int, newOrderIds: List<Long>, notificationIds: List<Long>, userId: Long, workspace: String) {
        prefs.edit()
            .putLong("cursor", cursor)
            .putInt("unread", unread)
            .putLong("seller_id", userId)
            .putString("workspace", workspace)
            .putString("pending_order_ids", newOrderIds.joinToString(","))
            .putString("pending_notification_ids", notificationIds.joinToString(","))
            .apply()
    }

    /** A fresh state for this user and workspace: no cursor, nothing pending. */
    fun emptyFor(userId: Long, workspace: String): RealtimeState = RealtimeState(seller_id = userId, workspace = workspace)

    private fun ids(raw: String?): List<Long> = raw.orEmpty().split(',').mapNotNull { it.trim().toLongOrNull() }
}
