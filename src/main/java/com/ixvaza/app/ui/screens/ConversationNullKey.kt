package com.ixvaza.app.ui.screens

object ConversationNullKey : (Any?) -> Any? {
    /**
     * Returns null for every item, so no explicit key is supplied.
     */
    override fun invoke(item: Any?): Any? = null
}
