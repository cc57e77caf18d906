/*
 * Holds a nullable Store plus a Product list, ok and error; by default data is null, the list
 * empty and ok false.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.Product
import com.ixvaza.app.model.Store

data class StoreResponse(
    val ok: Boolean = false,
    val data: Store? = null,
    val products: List<Product> = emptyList(),
    val error: String? = null
)
