package com.ixvaza.app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import java.io.ByteArrayOutputStream
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

/**
 * Reads a picked image as a JPEG data URL for the JSON upload fields. The image is scaled so its
 * longer side is at most maxDimension, then recompressed at falling quality until it fits
 * maxBytes. A null uri, an unreadable file or one that never fits gives "", which callers treat as
 * "no image".
 */
fun imageUriToDataUrl(context: Context, uri: Uri?, maxBytes: Int = 2 * 1024 * 1024, maxDimension: Int = 1600): String {
    if (uri == null) return ""
    val bitmap = runCatching {
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    }.getOrNull() ?: return ""
    val scale = maxDimension.toFloat() / maxOf(bitmap.width, bitmap.height)
    val scaled = if (scale < 1f) Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true) else bitmap
    for (quality in listOf(90, 80, 70, 60, 50, 40)) {
        val out = ByteArrayOutputStream()
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out)
        if (out.size() <= maxBytes) return "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
    return ""
}

/** The display name the content provider gives the file, or fallback when it gives none. */
fun contentUriFileName(context: Context, uri: Uri, fallback: String): String =
    runCatching {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }.getOrNull()?.takeIf { it.isNotBlank() } ?: uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotBlank() } ?: fallback

/**
 * Streams a content uri as a multipart body without loading it into memory; the length comes from
 * the provider so callers can check it against the upload limit first (-1 when unknown).
 */
class ContentUriRequestBody(private val context: Context, private val uri: Uri) : RequestBody() {
    override fun contentType(): MediaType? = context.contentResolver.getType(uri)?.toMediaTypeOrNull()

    override fun contentLength(): Long =
        runCatching { context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length } }.getOrNull() ?: -1L

    override fun writeTo(sink: BufferedSink) {
        context.contentResolver.openInputStream(uri)?.source()?.use { sink.writeAll(it) }
    }
}
