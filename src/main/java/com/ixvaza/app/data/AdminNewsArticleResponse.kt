/*
 * Wraps a single article result with an ok flag and optional error text.
 */
package com.ixvaza.app.data

data class AdminNewsArticleResponse(
    val ok: Boolean = false,
    val data: AdminNewsArticle? = null,
    val error: String? = null
)
