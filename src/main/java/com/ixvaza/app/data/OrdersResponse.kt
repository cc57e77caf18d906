/*
 * Order list result with an ok flag, orders and optional error text.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.Order

data class OrdersResponse(
    val ok: Boolean = false,
    val data: List<Order> = emptyList(),
    val error: String? = null,
)
