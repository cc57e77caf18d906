/*
 * Payment evidence body holding a reference and a proof_image_base64 string.
 */
package com.ixvaza.app.data

data class PaymentEvidenceRequest(val reference: String = "", val proof_image_base64: String = "")
