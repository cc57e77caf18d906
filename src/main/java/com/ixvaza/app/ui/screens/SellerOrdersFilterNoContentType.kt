/*
 * Returns null for any item, so no content type is given.
 */
package com.ixvaza.app.ui.screens

object SellerOrdersFilterNoContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
