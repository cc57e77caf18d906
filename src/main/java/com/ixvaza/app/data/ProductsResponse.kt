/*
 * Result of a product query that defaults to not ok with an empty product list.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.Product

data class ProductsResponse(
    val ok: Boolean = false,
    val data: List<Product> = emptyList(),
    val error: String? = null
)
