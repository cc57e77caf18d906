/*
 * Requires a code and its code_verifier, while device_name falls back to Android when omitted.
 */
package com.ixvaza.app.data

data class SocialAuthExchangeRequest(
    val code: String,
    val code_verifier: String,
    val device_name: String = "Android"
)
