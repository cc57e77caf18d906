/*
 * Wraps one category, which may be null, with an ok flag and optional error text; every field
 * defaults to false or null.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.Category

data class CategoryResponse(
    val ok: Boolean = false,
    val data: Category? = null,
    val error: String? = null
)
