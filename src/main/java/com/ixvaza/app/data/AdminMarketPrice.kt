/*
 * Holds one market price entry with minimum, average and maximum prices in KHR and an average in
 * USD.
 */
package com.ixvaza.app.data

/**
 * Every field has a default, and is_active is an Int here but a Boolean in the save request.
 */
data class AdminMarketPrice(
    val id: Long = 0,
    val name: String = "",
    val name_en: String? = null,
    val unit: String = "kg",
    val market_name: String? = null,
    val province: String? = null,
    val price_min_khr: Double = 0.0,
    val price_avg_khr: Double = 0.0,
    val price_max_khr: Double = 0.0,
    val price_avg_usd: Double = 0.0,
    val source_type: String = "admin",
    val source_name: String? = null,
    val observed_at: String? = null,
    val is_active: Int = 1
)
