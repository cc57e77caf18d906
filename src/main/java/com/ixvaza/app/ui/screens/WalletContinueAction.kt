package com.ixvaza.app.ui.screens

import com.ixvaza.app.model.WalletRequest

/**
 * Nothing runs until the returned lambda is invoked, then passes type and id.
 */
internal fun WalletContinueAction(r: WalletRequest, continueRequest: (String, Long) -> Unit): () -> Unit = {
    continueRequest(r.request_type, r.id)
}
