package com.ixvaza.app.model

// ── Models ──
data class Store(
    val id: Long = 0, val name: String = "", val name_en: String? = null,
    val description: String? = null, val description_en: String? = null,
    val logo: String? = null, val cover_image: String? = null,
    val phone: String? = null, val email: String? = null,
    val address: String? = null, val province: String? = null, val district: String? = null,
    val commune: String? = null, val village: String? = null, val province_code: String? = null, val district_code: String? = null,
    val commune_code: String? = null, val village_code: String? = null, val latitude: Double? = null, val longitude: Double? = null,
    val location_visibility: String? = null, val website: String? = null, val telegram: String? = null,
    val facebook: String? = null, val opening_hours: String? = null, val delivery_enabled: Int = 1,
    val local_delivery_enabled: Int = 1, val local_delivery_fee: Double? = null,
    val local_delivery_note: String? = null, val is_verified: Int = 0, val is_featured: Int = 0,
    val products_count: Int = 0, val followers_count: Int = 0, val status: String? = null
)
