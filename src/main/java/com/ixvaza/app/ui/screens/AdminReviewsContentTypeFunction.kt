package com.ixvaza.app.ui.screens

class AdminReviewsContentTypeFunction(
    private val contentType: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * Resolves the content type of the item at this index within items.
     */
    override fun invoke(index: Int): Any = contentType(items[index])
}
