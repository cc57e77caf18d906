/*
 * Only status is required; product, store and user ids each default to 0 when omitted.
 */
package com.ixvaza.app.data

data class StatusRequest(
    val product_id: Long = 0,
    val store_id: Long = 0,
    val user_id: Long = 0,
    val status: String
)
