/*
 * Click handler that stores its article in the shared edit state, marking it as the one being
 * edited.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ixvaza.app.data.AdminNewsArticle

internal class AdminNewsEditClick(
    private val row: AdminNewsArticle,
    private val editState: MutableState<AdminNewsArticle?>,
) : () -> Unit {
    override fun invoke() = setEditArticle(editState, row)
}
