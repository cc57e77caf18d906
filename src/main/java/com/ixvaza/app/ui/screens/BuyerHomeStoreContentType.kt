package com.ixvaza.app.ui.screens

// Maps a store index to the content type of that store.
class BuyerHomeStoreContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The index must be within items; the content type comes from the element, not the position.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
