/*
 * Response pairing an ok flag with a Long id, 0 by default, and optional error text.
 */
package com.ixvaza.app.data

data class IdResponse(
    val ok: Boolean = false,
    val id: Long = 0L,
    val error: String? = null
)
