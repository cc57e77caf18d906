/*
 * Carries product fields to save; only name, category_id, price and stock have no default, and
 * unit defaults to kg.
 */
package com.ixvaza.app.data

data class ProductSaveRequest(
    val id: Long = 0,
    val name: String,
    val name_en: String = "",
    val category_id: Long,
    val description: String = "",
    val price: Double,
    val stock: Int,
    val unit: String = "kg",
    val image: String = "",
    val image_base64: String = "",
)
