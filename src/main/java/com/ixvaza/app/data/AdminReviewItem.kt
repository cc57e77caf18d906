/*
 * Describes one review row; every field has a default, so an absent value becomes 0, an empty
 * string, null, "product" or "pending".
 */
package com.ixvaza.app.data

data class AdminReviewItem(
    val id: Long = 0,
    val review_type: String = "product",
    val subject_name: String = "",
    val product_name: String? = null,
    val user_name: String = "",
    val rating: Int = 0,
    val comment: String = "",
    val admin_reply: String? = null,
    val status: String = "pending",
    val created_at: String? = null
)
