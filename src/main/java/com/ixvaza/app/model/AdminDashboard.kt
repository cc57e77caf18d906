/*
 * Plain value holder for summary counts and revenue totals; every number defaults to zero and the
 * currency defaults to KHR.
 */
package com.ixvaza.app.model

data class AdminDashboard(
    val users: Int = 0,
    val stores: Int = 0,
    val products: Int = 0,
    val orders: Int = 0,
    val pending_orders: Int = 0,
    val revenue: Double = 0.0,
    val revenue_usd: Double = 0.0,
    val currency: String = "KHR"
)
