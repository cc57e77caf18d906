/*
 * Holds one balance tied to a user_id, with currency defaulting to KHR and balance to zero.
 */
package com.ixvaza.app.model

data class Wallet(
    val id: Long = 0,
    val user_id: Long = 0,
    val balance: Double = 0.0,
    val currency: String = "KHR",
    val updated_at: String? = null
)
