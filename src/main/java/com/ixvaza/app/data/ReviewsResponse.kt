/*
 * Every field has a default, so a bare instance is not ok, holds no reviews and sets can_review
 * false.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.ProductReview

data class ReviewsResponse(
    val ok: Boolean = false,
    val data: List<ProductReview> = emptyList(),
    val can_review: Boolean = false,
    val error: String? = null
)
