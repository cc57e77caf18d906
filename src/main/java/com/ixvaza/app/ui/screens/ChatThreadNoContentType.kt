/*
 * Content-type provider that gives every chat item the same null type.
 */
package com.ixvaza.app.ui.screens

internal object ChatThreadNoContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? {
        return null
    }
}
