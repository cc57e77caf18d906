/*
 * Holds one day's order count and revenue, both defaulting to zero.
 */
package com.ixvaza.app.model

data class DailyAnalytics(
    val day: String = "",
    val orders: Int = 0,
    val revenue: Double = 0.0
)
