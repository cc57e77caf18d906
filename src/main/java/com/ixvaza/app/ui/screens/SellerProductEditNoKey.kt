package com.ixvaza.app.ui.screens

object SellerProductEditNoKey : Function1<Any?, Nothing?> {
    /**
     * Gives no key for any item; the argument is ignored.
     */
    override fun invoke(item: Any?): Nothing? = null
}
