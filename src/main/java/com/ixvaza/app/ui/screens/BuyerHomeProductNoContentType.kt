package com.ixvaza.app.ui.screens

// Default content type for featured product items: none.
object BuyerHomeProductNoContentType : (Any?) -> Nothing? {
    /**
     * Returning null for every value gives all items the same content type.
     */
    override fun invoke(value: Any?): Nothing? = null
}
