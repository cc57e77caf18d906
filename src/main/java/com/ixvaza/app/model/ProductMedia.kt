/*
 * One media entry of a product, an image by default; path and url may both be null.
 */
package com.ixvaza.app.model

data class ProductMedia(
    val id: Long = 0,
    val media_type: String = "image",
    val path: String? = null,
    val url: String? = null,
    val sort_order: Int = 0,
)
