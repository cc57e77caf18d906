/*
 * Payload for saving a FAQ; only intent and answer_km lack defaults, and its flags are Booleans
 * rather than Ints.
 */
package com.ixvaza.app.data

data class AdminChatFaqSaveRequest(
    val id: Long = 0,
    val intent: String,
    val keywords_km: String = "",
    val keywords_en: String = "",
    val answer_km: String,
    val answer_en: String = "",
    val use_store_context: Boolean = false,
    val priority: Int = 100,
    val is_active: Boolean = true
)
