/*
 * Request body pairing an order id with a status string.
 */
package com.ixvaza.app.data

data class OrderStatusRequest(
    val order_id: Long,
    val status: String,
)
