/*
 * Result of a product-unit query that defaults to not ok, no units, and fixed image and video size
 * limits.
 */
package com.ixvaza.app.data

data class ProductUnitsResponse(
    val ok: Boolean = false,
    val data: List<ProductUnit> = emptyList(),
    val image_limit: Int = 12,
    val image_max_mb: Int = 8,
    val video_max_mb: Int = 80,
    val error: String? = null
)
