/*
 * Holds one product listing as an immutable data class in which every property has a default, so
 * an instance can be built from any subset of values. Text and prices come in pairs, such as name
 * with name_en and price with price_usd, and related_products nests further Product values.
 */
package com.ixvaza.app.model

/**
 * Defaults assume a published item priced in "KHR" and sold per "kg", with a minimum order of 1.
 * The preorder_enabled and store_verified flags are Int, not Boolean. selling_radius_status is a
 * nullable Boolean that starts as true.
 */
data class Product(
    val id: Long = 0,
    val seller_id: Long = 0,
    val category_id: Long = 0,
    val category: String? = null,
    val category_en: String? = null,
    val sku: String? = null,
    val name: String = "",
    val name_en: String? = null,
    val description: String? = null,
    val description_en: String? = null,
    val price: Double = 0.0,
    val price_usd: Double = 0.0,
    val regular_price: Double? = null,
    val regular_price_usd: Double? = null,
    val currency: String = "KHR",
    val stock: Int = 0,
    val min_order_qty: Int = 1,
    val unit: String = "kg",
    val image: String? = null,
    val status: String = "published",
    val rating: Double = 0.0,
    val ratings_count: Int = 0,
    val sold_count: Int = 0,
    val view_count: Int = 0,
    val distance_km: Double? = null,
    val distance_same_location: Boolean = false,
    val distance_invalid: Boolean = false,
    val selling_radius_km: Double? = null,
    val free_delivery_radius_km: Double? = null,
    val selling_radius_status: Boolean? = true,
    val preorder_enabled: Int = 0,
    val preorder_lead_days: Int = 1,
    val store_name: String? = null,
    val store_logo: String? = null,
    val store_verified: Int = 0,
    val discount_active: Boolean = false,
    val discount_label: String? = null,
    val media: List<ProductMedia> = emptyList(),
    val related_products: List<Product> = emptyList()
)
