/*
 * Adapts a per-product content-type function into an index-based lookup over the given product
 * list.
 */
package com.ixvaza.app.ui.screens

import com.ixvaza.app.model.Product

internal class SellerProductContentType(
    private val contentType: (Product) -> Any?,
    private val items: List<Product>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
