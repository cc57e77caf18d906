/*
 * Backs one lazy list row: invoke takes the entry at the given index and draws a full-width row.
 * The row shows the store name, its description, the first character of the name and a trailing
 * arrow, and the whole row can be clicked.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.ixvaza.app.model.Store

// Store list item renderer; a click opens the store.
class BuyerHomeStoreItem(private val items: List<Any?>, private val openStore: (Store) -> Unit) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // The cast throws if the entry is not a Store.
        val store = items[index] as Store
        // A null description shows as empty text, and take(1) gives an empty first character when
        // the name is empty.
        ListItem(
            headlineContent = { Text(store.name) },
            modifier = Modifier.fillMaxWidth().clickable { openStore(store) },
            supportingContent = { Text(store.description.orEmpty()) },
            leadingContent = { Text(store.name.take(1)) },
            trailingContent = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) }
        )
    }
}
