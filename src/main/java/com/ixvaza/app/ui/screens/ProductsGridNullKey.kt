package com.ixvaza.app.ui.screens

/**
 * Returns null for every item, used where no explicit key is given.
 */
internal object ProductsGridNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
