package com.ixvaza.app.ui.screens

private object NullContentType : Function1<Any?, Any?> {
    /**
     * Returns null for every item, whatever the argument.
     */
    override fun invoke(p1: Any?): Any? = null
}
