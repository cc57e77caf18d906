/*
 * Renders one entry of a lazy list of picked image uris as a ProductImageTile. Removing the tile
 * deletes that uri from pendingImages, the observed snapshot list. If the same uri appears twice,
 * only its first equal entry is removed.
 */
package com.ixvaza.app.ui.screens

import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ProductImageItemContent(
    private val items: List<Uri>,
    private val pendingImages: SnapshotStateList<Uri>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items, otherwise the lookup throws.
        val uri = this.items[index]
        // Remembered per uri so the tile keeps a stable remove callback
        val onRemove: () -> Unit = remember(uri) { { pendingImages.remove(uri) } }
        ProductImageTile(uri, false, onRemove)
    }
}
