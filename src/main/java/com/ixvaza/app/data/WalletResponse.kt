/*
 * Wraps a wallet and its transactions; unset fields leave data and error null, transactions empty
 * and ok false.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.Wallet
import com.ixvaza.app.model.WalletTransaction

data class WalletResponse(
    val ok: Boolean = false,
    val data: Wallet? = null,
    val transactions: List<WalletTransaction> = emptyList(),
    val error: String? = null
)
