/*
 * Turns a per-provider content-type function into the index-based form by looking up each index in
 * items.
 */
package com.ixvaza.app.ui.screens

import com.ixvaza.app.data.AdminDeliveryProvider

internal class AdminDeliveryCompanyItemType(
    private val contentType: (AdminDeliveryProvider) -> Any?,
    private val items: List<AdminDeliveryProvider>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
