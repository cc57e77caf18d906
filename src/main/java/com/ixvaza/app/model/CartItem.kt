/*
 * Describes one cart line: the product and its seller, a price defaulting to KHR plus a USD price,
 * stock, the chosen quantity (default 1) and line totals in both currencies.
 */
package com.ixvaza.app.model

data class CartItem(
    val cart_id: Long = 0,
    val id: Long = 0,
    val seller_id: Long = 0,
    val name: String = "",
    val name_en: String? = null,
    val price: Double = 0.0,
    val price_usd: Double = 0.0,
    val currency: String = "KHR",
    val stock: Int = 0,
    val quantity: Int = 1,
    val unit: String = "kg",
    val image: String? = null,
    val store_name: String? = null,
    val line_total: Double = 0.0,
    val line_total_usd: Double = 0.0
)
