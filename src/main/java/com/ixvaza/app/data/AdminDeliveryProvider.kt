package com.ixvaza.app.data

// ═══════════════════════════════════════════════════════════════════════════════
// Delivery Provider (admin)
// ═══════════════════════════════════════════════════════════════════════════════

data class AdminDeliveryProvider(
    val id: Long = 0,
    val code: String = "",
    val name: String = "",
    val name_en: String? = null,
    val icon: String = "🚚",
    val logo_url: String? = null,
    val description: String? = null,
    val description_en: String? = null,
    val default_fee: Double? = null,
    val tracking_url_template: String? = null,
    val is_active: Int = 1,
    val sort_order: Int = 0,
    val store_count: Int = 0,
    val order_count: Int = 0,
)
