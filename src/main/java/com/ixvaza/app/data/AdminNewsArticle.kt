/*
 * Holds one news article's fields, pairing title, excerpt and content with nullable English
 * variants.
 */
package com.ixvaza.app.data

/**
 * Every property has a default, so a bare instance is an empty draft in category crops with zero
 * views.
 */
data class AdminNewsArticle(
    val id: Long = 0,
    val title: String = "",
    val title_en: String? = null,
    val slug: String = "",
    val excerpt: String? = null,
    val excerpt_en: String? = null,
    val content: String = "",
    val content_en: String? = null,
    val category: String = "crops",
    val image_url: String? = null,
    val source_name: String? = null,
    val source_url: String? = null,
    val status: String = "draft",
    val is_featured: Int = 0,
    val published_at: String? = null,
    val views_count: Int = 0,
    val created_at: String? = null
)
