package com.ixvaza.app.ui.screens

internal object StoreDetailGridNullKey : (Any?) -> Any? {
    /**
     * Returns null for every item, used where no explicit key is given.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
