/*
 * Draws one product grid cell from its index. Tapping the card opens the product by its id. The
 * cart action starts addToCart in the given scope and does not wait for it.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.Product
import com.ixvaza.app.ui.components.ProductCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ProductsGridItemContent(
    private val items: List<Product>,
    private val openProduct: (Long) -> Unit,
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyGridItemScope,
        index: Int,
    ) {
        // The index must fall inside items, or the list lookup throws.
        val product = items[index]
        ProductCard(
            product,
            { openProduct(product.id) },
            { scope.launch { vm.addToCart(product.id) } },
        )
    }
}
