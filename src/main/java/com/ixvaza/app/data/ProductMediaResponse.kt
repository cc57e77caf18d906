/*
 * Carries a list of ProductMedia, an optional primary image and media size limits.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.ProductMedia

/**
 * When built with no arguments, ok is false, data is empty and error is null.
 */
data class ProductMediaResponse(
    val ok: Boolean = false,
    val data: List<ProductMedia> = emptyList(),
    val primary_image: String? = null,
    val image_limit: Int = 12,
    val image_max_mb: Int = 8,
    val video_max_mb: Int = 80,
    val error: String? = null,
)
