/*
 * Describes a product category with an optional English name, icon and image, a product count, a
 * sort position and an integer active flag that defaults to 1.
 */
package com.ixvaza.app.model

data class Category(
    val id: Long = 0,
    val name: String = "",
    val name_en: String? = null,    // English name
    val slug: String = "",
    val icon: String? = null,
    val image_path: String? = null,
    val image_url: String? = null,
    val products_count: Int = 0,
    val sort_order: Int = 0,
    val is_active: Int = 1
)
