/*
 * Review update requiring status and review type; the reply defaults to empty.
 */
package com.ixvaza.app.data

data class AdminReviewUpdateRequest(
    val status: String,
    val review_type: String,
    val admin_reply: String = ""
)
