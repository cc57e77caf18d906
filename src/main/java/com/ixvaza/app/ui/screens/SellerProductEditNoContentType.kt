/*
 * Returns null for any item, so items get no distinct content type.
 */
package com.ixvaza.app.ui.screens

object SellerProductEditNoContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
