package com.ixvaza.app.ui.screens

/**
 * Returns null for every item, so no custom key is supplied.
 */
internal object OrderDetailProDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
