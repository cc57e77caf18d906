/*
 * Holds a product name with its sold count and revenue, all defaulting to empty or zero.
 */
package com.ixvaza.app.model

data class TopProduct(
    val product_name: String = "",
    val sold: Int = 0,
    val revenue: Double = 0.0
)
