/*
 * Draws one status filter chip in a lazy list: it reads the status string at index, shows it
 * selected when it equals the shared filter value, and writes it into filter when tapped.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.ixvaza.app.AppViewModel

class SellerOrdersFilterItem(
    val items: List<Any?>,
    val filter: MutableState<String>,
    val vm: AppViewModel,
) {
    @Composable
     fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the item at index is not a String.
        val status =
            items[index] as String
        FilterChip(
            selected = filter.value == status,
            onClick = { filter.value = status },
            label = {
                Text(
                    if (status == "ALL") vm.tr("ទាំងអស់", "All") else status,
                    maxLines = 1,
                    softWrap = false,
                )
            },
        )
    }
}
