/*
 * Builds the content of one store row in a lazy list as a rounded card, and hands the card body to
 * AdminStoreCardContent with the scope, view model and state holders captured when the instance is
 * created.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.Store
import kotlinx.coroutines.CoroutineScope

internal class StoreCardItem(
    private val items: List<Store>,
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val busy: MutableLongState,
    private val error: MutableState<String?>,
    private val rows: MutableState<List<Store>>,
) {

    // Item content for one store row of the admin store list.
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val store = items[index]
        Card(shape = RoundedCornerShape(18.dp)) {
            // Every card built by this instance gets the same busy, error and rows state objects.
            AdminStoreCardContent(store, scope, vm, busy, error, rows)
        }
    }
}
