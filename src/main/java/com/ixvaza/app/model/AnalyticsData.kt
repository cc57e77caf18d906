/*
 * Pairs daily analytics and top products with a currency code and a USD-to-KHR rate that defaults
 * to 4100 when absent.
 */
package com.ixvaza.app.model

data class AnalyticsData(
    val daily: List<DailyAnalytics> = emptyList(),
    val top_products: List<TopProduct> = emptyList(),
    val currency: String = "KHR",
    val usd_khr_rate: Double = 4100.0
)
