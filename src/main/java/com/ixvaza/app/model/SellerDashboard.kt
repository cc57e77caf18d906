/*
 * Seller summary figures: revenue in the stated currency and in USD, counts of orders, products
 * and pending items, and recent orders.
 */
package com.ixvaza.app.model

data class SellerDashboard(
    val revenue: Double = 0.0,
    val revenue_usd: Double = 0.0,
    val currency: String = "KHR",
    val orders: Int = 0,
    val products: Int = 0,
    val pending: Int = 0,
    val recent_orders: List<Order> = emptyList()
)
