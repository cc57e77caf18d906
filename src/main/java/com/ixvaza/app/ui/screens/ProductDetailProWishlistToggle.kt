package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ixvaza.app.AppViewModel

internal suspend fun productDetailProWishlistToggle(
    model: AppViewModel,
    id: Long,
    likedState: MutableState<Boolean>,
) {
    val result = runCatching { model.repository.toggleWishlist(id) }
    // The liked flag comes from the response; on failure it stays unchanged.
    result.onSuccess { likedState.value = it.liked }
}
