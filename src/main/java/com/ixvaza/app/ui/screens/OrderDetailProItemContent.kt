/*
 * Shows one timeline entry as a Material 3 list row in a lazy list: the entry is looked up by
 * index, and its headline and supporting slots are filled from it.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import com.ixvaza.app.model.TimelineItem

internal class OrderDetailProItemContent(
    private val items: List<TimelineItem>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The index is read directly, so it must be within the bounds of items.
        val item = items[index]
        ListItem(
            headlineContent = { orderDetailProHeadline(item) },
            supportingContent = { orderDetailProSupporting(item) },
            // The leading content is the same for every timeline entry.
            leadingContent = { orderDetailProLeading() },
        )
    }
}
