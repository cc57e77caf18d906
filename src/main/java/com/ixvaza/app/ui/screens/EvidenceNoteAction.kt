/*
 * Click handler that stores the request paired with the "evidence" tag in the shared noteFor
 * state; it makes no repository call.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ixvaza.app.model.WalletRequest

internal class EvidenceNoteAction(
    private val request: WalletRequest,
    private val noteFor: MutableState<Pair<WalletRequest, String>?>,
) : () -> Unit {
    override fun invoke() {
        noteFor.value = request to "evidence"
    }
}
