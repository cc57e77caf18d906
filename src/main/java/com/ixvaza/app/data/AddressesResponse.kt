/*
 * Holds shipping addresses, a success flag and an optional error message.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.ShippingAddress

data class AddressesResponse(
    val ok: Boolean = false,
    val data: List<ShippingAddress> = emptyList(),
    val error: String? = null
)
