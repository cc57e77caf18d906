package com.ixvaza.app.model

/** One movement of a wallet balance; a negative amount is money going out. */
data class WalletTransaction(
    val id: Long = 0,
    val type: String = "",
    val amount: Double = 0.0,
    val currency: String = "KHR",
    val note: String? = null,
    val created_at: String? = null
)
