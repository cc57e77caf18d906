/*
 * Holds a conversation list reply: success flag, conversations, meta block and optional error
 * text.
 */
package com.ixvaza.app.data

data class ChatConversationsResponse(
  val ok: Boolean = false,
  val data: List<ChatConversation> = emptyList(),
  val meta: ChatConversationsMeta = ChatConversationsMeta(),
  val error: String? = null
)
