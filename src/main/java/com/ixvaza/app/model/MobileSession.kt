/*
 * Describes one device session; its timestamps are nullable strings, and current defaults to false
 * unless set.
 */
package com.ixvaza.app.model

data class MobileSession(
    val id: Long = 0,
    val device_name: String = "Unknown device",
    val last_used_at: String? = null,
    val expires_at: String? = null,
    val created_at: String? = null,
    val revoked_at: String? = null,
    val current: Boolean = false
)
