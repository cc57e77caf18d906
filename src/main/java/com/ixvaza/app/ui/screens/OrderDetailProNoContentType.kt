package com.ixvaza.app.ui.screens

/**
 * Returns null for every item, so no custom content type is supplied.
 */
internal object OrderDetailProNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
