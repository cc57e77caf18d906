package com.ixvaza.app.ui.screens

internal object StoreDetailGridNoContentType : (Any?) -> Any? {
    /**
     * Returns null for every item, used where no explicit content type is given.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
