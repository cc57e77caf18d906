/*
 * Backs one lazy list row: invoke takes the entry at the given index and draws it as a card 190 dp
 * wide. Tapping the card opens the product, and the cart action asks the view model to add one
 * unit of that product id.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.Product
import com.ixvaza.app.ui.components.ProductCard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Featured product item wrapper.
class BuyerHomeProductItem(private val items: List<Any?>, private val openProduct: (Product) -> Unit, private val scope: CoroutineScope, private val model: AppViewModel) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // The cast throws if the entry is not a Product.
        val product = items[index] as Product
        ProductCard(
            product = product,
            onClick = { openProduct(product) },
            // Adding to the cart runs in the screen's coroutine scope.
            onAddToCart = { scope.launch { model.addToCart(product.id, 1) } },
            modifier = Modifier.width(190.dp)
        )
    }
}
