/*
 * Renders one market price as a rounded card in a lazy list, and a tap on an editable row stores
 * that row in editingPrice. The card body goes to AdminMarketPriceCardContent, which also gets the
 * scope, view model, error state and the full row-list state.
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
import com.ixvaza.app.data.AdminMarketPrice

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.AdminMarketPriceItem(
    index: Int,
    items: List<AdminMarketPrice>,
    editingPrice: MutableState<AdminMarketPrice?>,
    scope: CoroutineScope,
    vm: AppViewModel,
    priceError: MutableState<String>,
    priceRows: MutableState<List<AdminMarketPrice>>
) {
    // index must fall within items, or this lookup throws.
    val row = items[index]
    // Catalog-sourced prices cannot be edited here.
    val editable = row.source_type != "catalog"
    // With enabled false the click is ignored, so catalog rows never reach editingPrice, while
    // editable rows replace any earlier selection.
    Card(
        Modifier.fillMaxWidth().clickable(enabled = editable) { editingPrice.value = row },
        shape = RoundedCornerShape(18.dp)
    ) {
        AdminMarketPriceCardContent(row, scope, vm, priceError, priceRows)
    }
}
