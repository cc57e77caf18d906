/*
 * Wraps a list of wallet requests with their config; unset fields give an empty list, a default
 * WalletRequestConfig and ok false.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.WalletRequest
import com.ixvaza.app.model.WalletRequestConfig

data class WalletRequestsResponse(
    val ok: Boolean = false,
    val data: List<WalletRequest> = emptyList(),
    val config: WalletRequestConfig = WalletRequestConfig(),
    val error: String? = null
)
