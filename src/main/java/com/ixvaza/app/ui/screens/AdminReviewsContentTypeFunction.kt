package com.ixvaza.app.ui.screens

class AdminReviewsContentTypeFunction(
    private val contentType: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * Resolves the content type of the item at index p1 within items.
     */
    override fun invoke(p1: Int): Any = contentType(items[p1])
}
