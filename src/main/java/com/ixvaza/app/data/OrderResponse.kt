/*
 * Single-order result bundling the order with its items, timeline and payment info; the defaults
 * give ok false, a null order and empty lists.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.Order
import com.ixvaza.app.model.OrderItem
import com.ixvaza.app.model.PaymentInfo
import com.ixvaza.app.model.TimelineItem

data class OrderResponse(
    val ok: Boolean = false,
    val data: Order? = null,
    val items: List<OrderItem> = emptyList(),
    val timeline: List<TimelineItem> = emptyList(),
    val payment: PaymentInfo? = null,
    val error: String? = null,
)
