/*
 * Carries an authentication reply; every field has a default, so absent values read as false, zero
 * or null.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.User

data class AuthResponse(
    val ok: Boolean = false,
    val token: String? = null,
    val token_type: String? = null,
    val expires_in: Long = 0,
    val provider: String? = null,
    val user: User? = null,
    val pending: Boolean = false,
    val message: String? = null,
    val error: String? = null
)
