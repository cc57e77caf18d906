/*
 * Renders one seller product from the list as a card with 18dp rounded corners, and passes the
 * view model, edit callback and delete-confirmation state on to SellerProductCardContent.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.model.Product

@Composable
internal fun LazyItemScope.SellerProductItem(
    items: List<Product>,
    vm: AppViewModel,
    onEdit: (Product?) -> Unit,
    confirmDelete: MutableState<Product?>,
    index: Int
) {
    // The index must lie within items, or the list lookup throws.
    val product = items[index]
    Card(shape = RoundedCornerShape(18.dp)) {
        SellerProductCardContent(product, vm, onEdit, confirmDelete)
    }
}
