/*
 * Wraps a list of categories with an ok flag and optional error text; without arguments, ok is
 * false and the list is empty.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.Category

data class CategoriesResponse(
    val ok: Boolean = false,
    val data: List<Category> = emptyList(),
    val error: String? = null
)
