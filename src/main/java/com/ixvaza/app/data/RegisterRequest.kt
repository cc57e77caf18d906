package com.ixvaza.app.data

/**
 * Registration input in which email and phone may be null and the account type defaults to buyer.
 */
data class RegisterRequest(
    val name: String,
    val email: String?,
    val phone: String?,
    val password: String,
    val account_type: String = "buyer",
    val device_name: String = "Android"
)
