/*
 * Describes a checkout reply: the created orders, an optional payment recipient, and error details
 * when checkout fails.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.KhqrRecipient

/**
 * Every field has a default, so a reply without ok reads as a failure with no orders.
 */
data class CheckoutResponse(
    val ok: Boolean = false,
    val orders: List<CheckoutOrder> = emptyList(),
    val payment_recipient: KhqrRecipient? = null,
    val error: String? = null,
    val error_code: String? = null,
    val debug_id: String? = null
)
