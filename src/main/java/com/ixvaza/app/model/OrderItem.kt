/*
 * Describes one order line, with amounts in its currency (default KHR) alongside separate _usd
 * copies; every field defaults, so missing keys still build it.
 */
package com.ixvaza.app.model

/**
 * Nothing here derives line_total from price and quantity, so each value is stored as given.
 */
data class OrderItem(
    val id: Long = 0,
    val order_id: Long = 0,
    val product_id: Long? = null,
    val product_name: String = "",
    val unit: String = "",
    val price: Double = 0.0,
    val price_usd: Double = 0.0,
    val currency: String = "KHR",
    val quantity: Int = 0,
    val line_total: Double = 0.0,
    val line_total_usd: Double = 0.0,
    val image: String? = null
)
