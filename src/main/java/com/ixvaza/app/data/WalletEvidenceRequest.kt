/*
 * Bundles proof for a payment: a reference, a base64 image string and a confirmation flag that is
 * true unless set.
 */
package com.ixvaza.app.data

data class WalletEvidenceRequest(
    val payment_reference: String = "",
    val proof_image_base64: String = "",
    val payment_confirmed: Boolean = true
)
