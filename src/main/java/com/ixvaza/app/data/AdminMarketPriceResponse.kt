/*
 * Wraps one optional price with an ok flag and optional error text.
 */
package com.ixvaza.app.data

data class AdminMarketPriceResponse(
    val ok: Boolean = false,
    val data: AdminMarketPrice? = null,
    val error: String? = null
)
