package com.ixvaza.app.ui.screens

// Resolves the content type of the item at a given index.
private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Holds the list reference and reads it per call, so index must fit items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
