/*
 * Holds one notification's text, with optional English variants, an action link and read and
 * creation times kept as strings.
 */
package com.ixvaza.app.model

data class AppNotification(
    val id: Long = 0,
    val type: String = "",
    val title: String = "",
    val title_en: String? = null,
    val message: String = "",
    val message_en: String? = null,
    val action_url: String? = null,
    val read_at: String? = null,
    val created_at: String? = null
)
