/*
 * Outcome of an address call: a success flag, an optional address and optional error text.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.ShippingAddress

data class AddressResponse(
    val ok: Boolean = false,
    val data: ShippingAddress? = null,
    val error: String? = null
)
