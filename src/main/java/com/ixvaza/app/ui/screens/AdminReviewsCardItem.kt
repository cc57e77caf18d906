/*
 * Renders the review at a given index of a fixed list as a rounded card in a lazy list. The card's
 * content comes from AdminReviewsCardContent, which receives the coroutine scope, view model and
 * mutable states unchanged.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.AdminReviewItem
import kotlinx.coroutines.CoroutineScope

/** Renders one review of the admin reviews list inside a rounded card. */
class AdminReviewsCardItem(
    private val items: List<AdminReviewItem>,
    private val coroutineScope: CoroutineScope,
    private val vm: AppViewModel,
    private val errorState: MutableState<String>,
    private val typeState: MutableState<String>,
    private val rowsState: MutableState<List<AdminReviewItem>>,
    private val replyState: MutableState<String>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be within items or this lookup throws, so the lazy list's item count must
        // not exceed items.size.
        val item = items[index]
        Card(shape = RoundedCornerShape(18.dp)) {
            AdminReviewsCardContent(
                item, coroutineScope, vm, errorState,
                typeState, rowsState, replyState,
            )
        }
    }
}
