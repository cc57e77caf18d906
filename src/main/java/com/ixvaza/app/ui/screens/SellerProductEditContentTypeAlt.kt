/*
 * Returns what contentType yields for items[index], for use as a lazy list content type.
 */
package com.ixvaza.app.ui.screens

class SellerProductEditContentTypeAlt(
    val contentType: Function1<Any?, Any?>,
    val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
