/*
 * Holds the id and conversation id from a chat mutation, each defaulting to zero.
 */
package com.ixvaza.app.data

data class ChatMutationData(
    val id: Long = 0,
    val conversation_id: Long = 0
)
