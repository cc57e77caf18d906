/*
 * Reports a wishlist toggle; both ok and liked read false unless set.
 */
package com.ixvaza.app.data

data class WishlistToggleResponse(
    val ok: Boolean = false,
    val liked: Boolean = false,
    val error: String? = null
)
