/*
 * Holds a message list reply with the conversation itself and an unread total.
 */
package com.ixvaza.app.data

data class ChatMessagesResponse(
  val ok: Boolean = false,
  val conversation: ChatConversation? = null,
  val data: List<ChatMessage> = emptyList(),
  val unread_total: Int = 0,
  val error: String? = null
)
