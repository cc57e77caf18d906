package com.ixvaza.app.ui.screens

// Maps a category index to the key of that category.
class BuyerHomeCategoryKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Keys come from the element, so they follow the item when the list reorders.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
