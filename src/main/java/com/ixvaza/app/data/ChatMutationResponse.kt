/*
 * Wraps a chat mutation result with an ok flag, last-read message id and nullable error.
 */
package com.ixvaza.app.data

data class ChatMutationResponse(
    val ok: Boolean = false,
    val data: ChatMutationData = ChatMutationData(),
    val last_read_message_id: Long = 0,
    val error: String? = null
)
