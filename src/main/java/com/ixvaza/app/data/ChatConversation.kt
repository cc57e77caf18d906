package com.ixvaza.app.data

/** One conversation as listed for a mode; unread counts the messages this side has not read. */
data class ChatConversation(
    val id: Long = 0,
    val title: String = "",
    val unread: Int = 0,
    val last_message: String? = null,
    val updated_at: String? = null
)

/** Totals for the listed mode. */
data class ChatConversationsMeta(
    val unread_total: Int = 0
)
