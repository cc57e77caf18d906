/*
 * Carries one optional FAQ record with a success flag and error.
 */
package com.ixvaza.app.data

data class AdminChatFaqResponse(
    val ok: Boolean = false,
    val data: AdminChatFaq? = null,
    val error: String? = null
)
