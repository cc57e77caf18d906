/*
 * Click handler that stores the request paired with the "rejected" tag in noteFor; the repository
 * is not called here.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ixvaza.app.model.WalletRequest

internal class RejectNoteAction(
    private val request: WalletRequest,
    private val noteFor: MutableState<Pair<WalletRequest, String>?>,
) : () -> Unit {
    override fun invoke() {
        noteFor.value = request to "rejected"
    }
}
