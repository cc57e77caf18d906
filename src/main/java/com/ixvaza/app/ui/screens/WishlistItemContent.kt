/*
 * Draws one row of a pre-grouped wishlist grid inside a lazy list, placing that row's products
 * side by side as equally weighted cards. Tapping a card opens it through the given callback, and
 * its cart action adds it through the view model in the given scope.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.Product
import com.ixvaza.app.ui.components.ProductCard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class WishlistItemContent(
    private val items: List<List<Product>>,
    private val openProduct:(Product)->Unit,
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
)  {

    @Composable
    @Suppress("unused")
    fun LazyItemScope.Content(index: Int) {
        // The index must be a valid position in items, or this lookup throws.
        val rowItems = items[index]
        Row(horizontalArrangement=Arrangement.spacedBy(10.dp), verticalAlignment=Alignment.Top) {
            // Every card takes weight 1f, so a two-product row splits the width evenly.
            rowItems.forEach { p ->
                ProductCard(p, { openProduct(p) }, {
                    // The add-to-cart call runs in the supplied scope, not in the composition.
                    scope.launch { vm.addToCart(p.id) }
                }, Modifier.weight(1f))
            }
            // A lone product keeps the same width as in a full row
            if (rowItems.size == 1) Spacer(Modifier.weight(1f))
        }
    }
}
