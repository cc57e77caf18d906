/*
 * Profile fields to save, where only the name must be given and every other field defaults to an
 * empty string, null coordinates, or private location visibility.
 */
package com.ixvaza.app.data

data class ProfileSaveRequest(
    val name: String,
    val email: String = "",
    val phone: String = "",
    val telegram_chat_id: String = "",
    val contact_address: String = "",
    val contact_province: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val location_visibility: String = "private",
    val avatar_base64: String = "",
    val cover_base64: String = ""
)
