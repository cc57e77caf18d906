/*
 * Payment record for an order, by default unpaid with a zero amount in KHR and no reference, proof
 * image or payment time.
 */
package com.ixvaza.app.model

data class PaymentInfo(
    val id: Long = 0,
    val order_id: Long = 0,
    val method: String = "",
    val currency: String = "KHR",
    val amount: Double = 0.0,
    val status: String = "unpaid",
    val reference: String? = null,
    val proof_image: String? = null,
    val paid_at: String? = null,
)
