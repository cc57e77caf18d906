/*
 * Wraps a list of prices, empty by default, with an ok flag and optional error text.
 */
package com.ixvaza.app.data

data class AdminMarketPricesResponse(
    val ok: Boolean = false,
    val data: List<AdminMarketPrice> = emptyList(),
    val error: String? = null
)
