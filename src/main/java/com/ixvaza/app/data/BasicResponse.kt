/*
 * Minimal reply shape: ok defaults to false and error to null.
 */
package com.ixvaza.app.data

data class BasicResponse(
    val ok: Boolean = false,
    val error: String? = null
)
