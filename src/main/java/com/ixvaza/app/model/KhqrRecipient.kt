/*
 * Holds KHQR recipient details, currency and transfer amount; ready defaults to false, so a
 * default instance is never marked ready.
 */
package com.ixvaza.app.model

data class KhqrRecipient(
    val method: String = "",
    val label: String = "KHQR",
    val image: String = "",
    val merchant_name: String = "",
    val account_id: String = "",
    val bank_name: String = "",
    val currency: String = "KHR",
    val transfer_amount: Double = 0.0,
    val ready: Boolean = false,
    val instructions: String = ""
)
