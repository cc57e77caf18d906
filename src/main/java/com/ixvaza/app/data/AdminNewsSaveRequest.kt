/*
 * Holds a news item to save; only title and content are required, and the rest default, e.g. id 0,
 * category "crops", status "draft", not featured.
 */
package com.ixvaza.app.data

data class AdminNewsSaveRequest(
    val id: Long = 0,
    val title: String,
    val title_en: String = "",
    val slug: String = "",
    val excerpt: String = "",
    val excerpt_en: String = "",
    val content: String,
    val content_en: String = "",
    val category: String = "crops",
    val source_name: String = "",
    val source_url: String = "",
    val status: String = "draft",
    val is_featured: Boolean = false,
    val published_at: String = ""
)
