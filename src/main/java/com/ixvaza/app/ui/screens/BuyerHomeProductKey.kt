package com.ixvaza.app.ui.screens

// Maps a featured product index to the key of that product.
class BuyerHomeProductKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Keys come from the element, so they follow the item when the list reorders.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
