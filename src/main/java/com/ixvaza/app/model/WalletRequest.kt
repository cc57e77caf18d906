/*
 * Carries one wallet request as an immutable value: request and transfer amounts with their
 * currencies, payment and recipient details, status, notes, string timestamps and the requesting
 * user's contact fields.
 */
package com.ixvaza.app.model

/**
 * Every property has a default, so an instance can be built with no arguments; ids and amounts
 * default to zero.
 */
data class WalletRequest(
    val id: Long = 0L,
    val request_number: String = "",
    val request_type: String = "topup",
    val amount: Double = 0.0,
    val transfer_amount: Double = 0.0,
    val currency: String = "KHR",
    val transfer_currency: String = "KHR",
    val payment_method: String = "",
    val account_name: String? = null,
    val account_number: String? = null,
    val recipient_qr_image: String? = null,
    val payment_reference: String? = null,
    val proof_image: String? = null,
    val status: String = "pending",
    val admin_note: String? = null,
    val created_at: String? = null,
    val updated_at: String? = null,
    val recipient: KhqrRecipient? = null,
    val user_id: Long = 0L,
    val user_name: String? = null,
    val user_email: String? = null,
    val user_phone: String? = null,
    val evidence_requested_at: String? = null,
    val evidence_request_note: String? = null,
    val evidence_submitted_at: String? = null
)
