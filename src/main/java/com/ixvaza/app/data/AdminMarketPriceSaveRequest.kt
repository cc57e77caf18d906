/*
 * Carries a market price to save; only name and the three KHR prices lack defaults, and it has no
 * USD or source_type field.
 */
package com.ixvaza.app.data

data class AdminMarketPriceSaveRequest(
    val id: Long = 0,
    val name: String,
    val name_en: String = "",
    val unit: String = "kg",
    val market_name: String = "",
    val province: String = "",
    val price_min_khr: Double,
    val price_avg_khr: Double,
    val price_max_khr: Double,
    val source_name: String = "Android Admin",
    val observed_at: String = "",
    val is_active: Boolean = true
)
