/*
 * Reports ok and whether the current session was revoked, both false by default, plus optional
 * error text.
 */
package com.ixvaza.app.data

data class SessionRevokeResponse(
    val ok: Boolean = false,
    val current_revoked: Boolean = false,
    val error: String? = null
)
