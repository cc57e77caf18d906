/*
 * Turns a per-price content-type function into an index lookup over items; an out-of-range index
 * throws.
 */
package com.ixvaza.app.ui.screens

import com.ixvaza.app.data.AdminMarketPrice

private class AdminMarketPriceContentType(
    private val contentType: (AdminMarketPrice) -> Any?,
    private val items: List<AdminMarketPrice>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
