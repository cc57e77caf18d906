/*
 * Turns a per-address content-type function into one that takes a list index.
 */
package com.ixvaza.app.ui.screens

import com.ixvaza.app.model.ShippingAddress

internal class CheckoutContentType(
    private val contentType: (ShippingAddress) -> Any,
    private val items: List<ShippingAddress>,
) : (Int) -> Any {
    /**
     * An index outside items throws from the list lookup.
     */
    override fun invoke(index: Int): Any = contentType(items[index])
}
