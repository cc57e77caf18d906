/*
 * Carries one base64 image, with a primary flag and a sort position.
 */
package com.ixvaza.app.data

data class ProductMediaUploadRequest(
    val image_base64: String,
    val make_primary: Boolean = false,
    val sort_order: Int = 0,
)
