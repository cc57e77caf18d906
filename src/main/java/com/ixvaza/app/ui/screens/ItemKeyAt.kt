package com.ixvaza.app.ui.screens

// Resolves the key of the item at a given index.
private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException, as the list is read here.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
