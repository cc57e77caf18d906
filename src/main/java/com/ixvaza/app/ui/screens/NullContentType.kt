package com.ixvaza.app.ui.screens

// Default content type for lazy list items: none.
private object NullContentType : (Any?) -> Any? {
    /**
     * Every item maps to null, so all items share one reusable content type.
     */
    override fun invoke(item: Any?): Any? = null
}
