package com.ixvaza.app.ui.screens

object ConversationNoContentType : (Any?) -> Any? {
    /**
     * Returns null for every item, so no explicit content type is supplied.
     */
    override fun invoke(item: Any?): Any? = null
}
