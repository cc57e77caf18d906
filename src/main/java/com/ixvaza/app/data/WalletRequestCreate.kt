/*
 * Describes a new wallet request in which only type, amount and payment method must be given,
 * while the account, QR and note strings default to empty.
 */
package com.ixvaza.app.data

data class WalletRequestCreate(
    val request_type: String,
    val amount: Double,
    val payment_method: String,
    val account_name: String = "",
    val account_number: String = "",
    val recipient_qr_base64: String = "",
    val user_note: String = ""
)
