/*
 * Holds a checkout order's numeric id, order number string and total as a Double.
 */
package com.ixvaza.app.data

data class CheckoutOrder(
    val id: Long = 0,
    val order_number: String = "",
    val total: Double = 0.0
)
