/*
 * Function object that shows a tapped image by storing its path in preview state.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChatImagePreviewCallback(
    private val previewImage: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(path: String) {
        previewImage.value = path
    }
}
