/*
 * Toggles the wishlist entry and copies the returned liked flag into likedState. A failure leaves
 * likedState unchanged.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ixvaza.app.AppViewModel

internal suspend fun productDetailProWishlistToggle(
    model: AppViewModel,
    id: Long,
    likedState: MutableState<Boolean>,
) {
    runCatching { model.repository.toggleWishlist(id) }.onSuccess { likedState.value = it.liked }
}
