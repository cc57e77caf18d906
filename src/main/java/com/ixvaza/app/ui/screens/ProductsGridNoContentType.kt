package com.ixvaza.app.ui.screens

/**
 * Returns null for every item, used where no explicit content type is given.
 */
internal object ProductsGridNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
