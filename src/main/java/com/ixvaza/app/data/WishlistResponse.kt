/*
 * Wraps a list of wishlist products, which is empty with ok false unless set.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.Product

data class WishlistResponse(
    val ok: Boolean = false,
    val data: List<Product> = emptyList(),
    val error: String? = null
)
