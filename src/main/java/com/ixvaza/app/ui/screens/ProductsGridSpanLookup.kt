/*
 * Adapts a span function that takes an item into the index-based form a lazy grid asks for, by
 * looking up the item at each index.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class ProductsGridSpanLookup(
    private val span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
    private val items: List<Any>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // The grid's span scope is passed through unchanged.
        return span(scope, items[index])
    }
}
