/*
 * Pairs a product id with a quantity that defaults to 1.
 */
package com.ixvaza.app.data

data class CartRequest(
    val product_id: Long,
    val quantity: Int = 1
)
