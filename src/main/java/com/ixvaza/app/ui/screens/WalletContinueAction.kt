/*
 * Builds a click handler that forwards the request's type and id to continueRequest.
 */
package com.ixvaza.app.ui.screens

import com.ixvaza.app.model.WalletRequest

internal fun WalletContinueAction(request: WalletRequest, continueRequest: (String, Long) -> Unit): () -> Unit = {
    continueRequest(request.request_type, request.id)
}
