/*
 * A user's review of a product, with a rating, a comment and an optional admin reply; the rating
 * defaults to zero.
 */
package com.ixvaza.app.model

data class ProductReview(
    val id: Long = 0,
    val product_id: Long = 0,
    val user_id: Long = 0,
    val user_name: String = "",
    val rating: Int = 0,
    val comment: String = "",
    val admin_reply: String? = null,
    val created_at: String? = null,
)
