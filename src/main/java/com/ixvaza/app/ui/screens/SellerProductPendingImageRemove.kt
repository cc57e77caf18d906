/*
 * Callback that removes the first occurrence of uri from pendingImages and does nothing if uri is
 * absent.
 */
package com.ixvaza.app.ui.screens

import android.net.Uri

import androidx.compose.runtime.snapshots.SnapshotStateList

class SellerProductPendingImageRemove(
    val pendingImages: SnapshotStateList<Uri>,
    val uri: Uri,
) : Function0<Unit> {
    override fun invoke() {
        pendingImages.remove(uri)
    }
}
