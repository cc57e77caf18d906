package com.ixvaza.app.ui.screens

// Default content type for category items: none.
object BuyerHomeCategoryNoContentType : (Any?) -> Nothing? {
    /**
     * Returning null for every value gives all items the same content type.
     */
    override fun invoke(value: Any?): Nothing? = null
}
