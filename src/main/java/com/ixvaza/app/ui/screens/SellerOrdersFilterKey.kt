/*
 * Returns the key that key gives for the item at items[index].
 */
package com.ixvaza.app.ui.screens

class SellerOrdersFilterKey(
    val key: Function1<Any?, Any?>,
    val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
