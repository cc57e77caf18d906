/*
 * Wraps reviews with an ok flag and optional error, defaulting to false, empty and null.
 */
package com.ixvaza.app.data

data class AdminReviewsResponse(
    val ok: Boolean = false,
    val data: List<AdminReviewItem> = emptyList(),
    val error: String? = null
)
