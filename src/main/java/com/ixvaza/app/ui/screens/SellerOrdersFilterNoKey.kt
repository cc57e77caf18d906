package com.ixvaza.app.ui.screens

/**
 * Gives no key for any item; the argument is ignored.
 */
object SellerOrdersFilterNoKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
