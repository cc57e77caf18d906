/*
 * Holds one chat FAQ record; only answer_en and the two keyword fields may be null.
 */
package com.ixvaza.app.data

data class AdminChatFaq(
    val id: Long = 0,
    val intent: String = "",
    val keywords_km: String? = null,
    val keywords_en: String? = null,
    val answer_km: String = "",
    val answer_en: String? = null,
    val use_store_context: Int = 0,
    val priority: Int = 100,
    val is_active: Int = 1
)
