/*
 * Carries a list of FAQ records, empty by default, plus status.
 */
package com.ixvaza.app.data

data class AdminChatFaqsResponse(
    val ok: Boolean = false,
    val data: List<AdminChatFaq> = emptyList(),
    val error: String? = null
)
