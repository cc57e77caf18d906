/*
 * Saves a seller's product and then uploads its pending images and optional video, reporting
 * progress through the Compose state objects it is handed. The product fields are saved first, and
 * the id the server returns is written into editingId, so every upload and any later call use that
 * id. Images upload one at a time, then the video. Each uploaded item is removed from
 * pendingImages or pendingVideo right away, so a call after a partial failure resends only what is
 * still pending. Every exit path sets err on failure and clears busy.
 */
package com.ixvaza.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.ProductSaveRequest
import com.ixvaza.app.model.ProductMedia
import com.ixvaza.app.util.ContentUriRequestBody
import com.ixvaza.app.util.contentUriFileName
import com.ixvaza.app.util.imageUriToDataUrl
import okhttp3.MultipartBody

internal suspend fun saveSellerProduct(
    vm: AppViewModel,
    context: Context,
    editingId: MutableLongState,
    name: MutableState<String>,
    nameEn: MutableState<String>,
    parsedPrice: Double,
    categoryId: MutableLongState,
    desc: MutableState<String>,
    unit: MutableState<String>,
    parsedStock: Int,
    pendingImages: SnapshotStateList<Uri>,
    imageMaxMb: MutableIntState,
    existingMedia: MutableState<List<ProductMedia>>,
    primaryImage: MutableState<String>,
    pendingVideo: MutableState<Uri?>,
    videoMaxMb: MutableIntState,
    err: MutableState<String>,
    busy: MutableState<Boolean>,
    onSaved: () -> Unit
) {
    val saved = runCatching {
        vm.repository.saveSellerProduct(
            ProductSaveRequest(editingId.value, name.value.trim(), nameEn.value.trim(), categoryId.value, desc.value.trim(), parsedPrice, parsedStock, unit.value)
        )
    }.getOrElse {
        // Uses the exception message if there is one, otherwise a localized connection-failure
        // text.
        err.value = it.message ?: vm.tr("មានបញ្ហាក្នុងការតភ្ជាប់", "Connection failed")
        busy.value = false
        return
    }
    // A response marked ok but with an id below 1 is still treated as a failure, because the
    // uploads need a real product id.
    if (!saved.ok || saved.id < 1L) {
        err.value = saved.error ?: vm.tr("មិនអាចរក្សាទុកទំនិញបាន", "Could not save product")
        busy.value = false
        return
    }
    editingId.value = saved.id

    // Loops over a snapshot copy because the live list is changed inside the loop, and index is
    // the position in that snapshot, used in the error text.
    pendingImages.toList().forEachIndexed { index, uri ->
        val dataUrl = imageUriToDataUrl(context, uri, 5.coerceAtMost(imageMaxMb.value) * 1024 * 1024, 2200)
        if (dataUrl.isBlank()) {
            err.value = vm.tr("បានរក្សាទុកទំនិញ ប៉ុន្តែមិនអាចអានរូបទី ${index + 1}", "Product saved, but image ${index + 1} could not be read")
            busy.value = false
            return
        }
        // The first uploaded image becomes primary when the product has no image yet
        val setAsPrimary = existingMedia.value.none { it.media_type == "image" } && primaryImage.value.isBlank() && index == 0
        val uploaded = runCatching { vm.repository.uploadSellerProductImage(editingId.value, dataUrl, setAsPrimary) }.getOrElse {
            err.value = vm.tr("បានរក្សាទុកទំនិញ ប៉ុន្តែ upload រូបបរាជ័យ៖ ", "Product saved, but image upload failed: ") + it.message.orEmpty()
            busy.value = false
            return
        }
        if (!uploaded.ok) {
            err.value = vm.tr("បានរក្សាទុកទំនិញ ប៉ុន្តែ upload រូបបរាជ័យ៖ ", "Product saved, but image upload failed: ") + uploaded.error.orEmpty()
            busy.value = false
            return
        }
        pendingImages.remove(uri)
        uploaded.data?.let { item ->
            existingMedia.value = existingMedia.value + item
            // Only the image uploaded as primary updates primaryImage, and a null url becomes an
            // empty string.
            if (setAsPrimary) primaryImage.value = item.url.orEmpty()
        }
    }

    pendingVideo.value?.let { videoUri ->
        val body = ContentUriRequestBody(context, videoUri)
        // The multiplication is done in Long, so 50 MB becomes 52,428,800 bytes without risk of
        // Int overflow.
        if (body.contentLength() > videoMaxMb.value.toLong() * 1024 * 1024) {
            err.value = vm.tr("បានរក្សាទុកទំនិញ ប៉ុន្តែវីដេអូលើស ${videoMaxMb.value} MB", "Product saved, but video exceeds ${videoMaxMb.value} MB")
            busy.value = false
            return
        }
        val part = MultipartBody.Part.createFormData("video", contentUriFileName(context, videoUri, "product-video.mp4"), body)
        val uploaded = runCatching { vm.repository.uploadSellerProductVideo(editingId.value, part) }.getOrElse {
            err.value = vm.tr("បានរក្សាទុកទំនិញ ប៉ុន្តែ upload វីដេអូបរាជ័យ៖ ", "Product saved, but video upload failed: ") + it.message.orEmpty()
            busy.value = false
            return
        }
        if (!uploaded.ok) {
            err.value = vm.tr("បានរក្សាទុកទំនិញ ប៉ុន្តែ upload វីដេអូបរាជ័យ៖ ", "Product saved, but video upload failed: ") + uploaded.error.orEmpty()
            busy.value = false
            return
        }
        // Cleared only after the upload succeeds, so a failed video stays pending.
        pendingVideo.value = null
    }

    // Runs only after every upload has succeeded, and busy is cleared after onSaved has run.
    vm.refreshRealtime()
    onSaved()
    busy.value = false
}
