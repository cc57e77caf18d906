/*
 * Wraps the result for one wallet request; ok stays false unless set, and the request, recipient
 * and error are each null when absent.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.KhqrRecipient
import com.ixvaza.app.model.WalletRequest

data class WalletRequestResponse(
    val ok: Boolean = false,
    val data: WalletRequest? = null,
    val recipient: KhqrRecipient? = null,
    val error: String? = null
)
