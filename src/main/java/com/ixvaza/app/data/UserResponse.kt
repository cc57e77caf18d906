/*
 * Reply for a single user; data is null when none is returned.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.User

data class UserResponse(
    val ok: Boolean = false,
    val data: User? = null,
    val error: String? = null
)
