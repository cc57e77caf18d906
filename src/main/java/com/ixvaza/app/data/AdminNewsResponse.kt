/*
 * Wraps an article list result, where data defaults to empty instead of null.
 */
package com.ixvaza.app.data

data class AdminNewsResponse(
    val ok: Boolean = false,
    val data: List<AdminNewsArticle> = emptyList(),
    val error: String? = null
)
