/*
 * Turns a list index into one article card inside a lazy list. The class holds the article list
 * plus shared edit, error and rows states. invoke looks up the article by index and wraps
 * AdminAgricultureNewsCard in a full-width Card, passing scope, vm and both states through
 * unchanged.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.AdminNewsArticle

import kotlinx.coroutines.CoroutineScope

/**
 * Renders one article card for a lazy list; clicking the card stores that article in editState.
 */
class AdminAgricultureNewsItem(
    private val items: List<AdminNewsArticle>,
    private val editState: MutableState<AdminNewsArticle?>,
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val errorState: MutableState<String?>,
    private val rowsState: MutableState<List<AdminNewsArticle>>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must lie within items, otherwise indexing throws.
        val article = items[index]

        // The whole card is clickable, so a click anywhere on it selects this article for editing.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = { editState.value = article }
                ),
            shape = RoundedCornerShape(18.dp),
        ) {
            // Every item receives the same error and rows state objects, so all cards write to one
            // shared slot.
            AdminAgricultureNewsCard(
                article = article,
                scope = scope,
                vm = vm,
                error = errorState,
                rows = rowsState,
            )
        }
    }
}
