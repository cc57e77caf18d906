/*
 * One selectable payment method; the defaults describe enabled cash on delivery that needs no
 * proof.
 */
package com.ixvaza.app.model

data class PaymentMethodOption(
    val code: String = "cod",
    val label: String = "Cash on delivery",
    val enabled: Boolean = true,
    val requires_proof: Boolean = false,
)
