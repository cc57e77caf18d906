/*
 * Carries a MobileSession list with ok and error, defaulting to not ok and an empty list.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.MobileSession

data class SessionsResponse(
    val ok: Boolean = false,
    val data: List<MobileSession> = emptyList(),
    val error: String? = null
)
