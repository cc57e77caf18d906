/*
 * Reply for a list of users; data defaults to an empty list.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.User

data class UserListResponse(
    val ok: Boolean = false,
    val data: List<User> = emptyList(),
    val error: String? = null
)
