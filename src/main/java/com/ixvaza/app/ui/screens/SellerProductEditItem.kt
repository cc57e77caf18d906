/*
 * Draws one saved product image tile in a lazy list. It takes the ProductMedia at index and works
 * out its image source. Its delete action is wired to removeSavedProductMedia, along with the
 * screen's shared state holders.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.ProductMedia
import com.ixvaza.app.ui.components.mediaUrl

import kotlinx.coroutines.CoroutineScope

class SellerProductEditItem(
    val items: List<Any?>,
    val scope: CoroutineScope,
    val vm: AppViewModel,
    val busy: MutableState<Boolean>,
    val deletingMedia: MutableLongState,
    val existingMedia: MutableState<List<ProductMedia>>,
    val primaryImage: MutableState<String>,
    val err: MutableState<String>,
) {
    @Composable
     fun invoke(itemScope: LazyItemScope, index: Int) {
        val media =
            items[index] as ProductMedia
        ProductImageTile(
            model = media.url ?: media.path?.let { mediaUrl(it) },
            busy = busy.value ||
                deletingMedia.longValue == media.id,
            onDelete = {
                removeSavedProductMedia(
                    scope = scope,
                    busy = busy,
                    deletingMedia = deletingMedia,
                    vm = vm,
                    existingMedia = existingMedia,
                    primaryImage = primaryImage,
                    err = err,
                    media = media,
                )
            },
        )
    }
}
