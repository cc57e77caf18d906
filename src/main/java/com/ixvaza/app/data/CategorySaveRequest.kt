package com.ixvaza.app.data

// Request body for saving a category
data class CategorySaveRequest(
    val id: Long = 0,
    val name: String,
    val name_en: String = "",
    val slug: String = "",
    val icon: String = "",
    val sort_order: Int = 0,
    val is_active: Boolean = true,
    val image_base64: String = ""
)
