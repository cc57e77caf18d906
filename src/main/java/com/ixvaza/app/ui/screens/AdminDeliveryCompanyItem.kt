/*
 * Draws one delivery provider from a lazy list as a full-width rounded card. Item looks the
 * provider up by index and wraps the card in a click handler built from that provider and the
 * shared edit state. The card body is passed the view model, coroutine scope, error state and rows
 * state, so it shares the same screen state.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.AdminDeliveryProvider

import kotlinx.coroutines.CoroutineScope

internal class AdminDeliveryCompanyItem(
    private val items: List<AdminDeliveryProvider>,
    private val editState: MutableState<AdminDeliveryProvider?>,
    private val vm: AppViewModel,
    private val scope: CoroutineScope,
    private val errorState: MutableState<String?>,
    private val rowsState: MutableState<List<AdminDeliveryProvider>>
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // The index must lie inside items, or the lookup throws IndexOutOfBoundsException.
        val provider = items[index]
        // Keying remember on the provider keeps one handler across recompositions and builds a new
        // one only when this slot's provider changes.
        val onClick = remember(provider) { AdminDeliveryCompaniesEditClick(provider, editState) }
        Card(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
            shape = RoundedCornerShape(18.dp)
        ) {
            AdminDeliveryCompanyCardContent(vm, provider, scope, errorState, rowsState)
        }
    }
}
