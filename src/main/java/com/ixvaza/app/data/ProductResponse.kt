/*
 * Wraps one optional Product with an ok flag and optional error text.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.Product

data class ProductResponse(
    val ok: Boolean = false,
    val data: Product? = null,
    val error: String? = null,
)
