/*
 * Shows one saved shipping address from the list at the given index as a card inside a lazy list
 * item.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.ixvaza.app.model.ShippingAddress

internal class AddressItemContent(
    private val items: List<ShippingAddress>,
    private val editAddress: (Long) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val address = items[index]
        // Selecting the card and editing it both pass the same address id to editAddress, so the
        // two actions behave alike.
        AddressCard(address, onSelect = { editAddress(address.id) }, onEdit = { editAddress(address.id) })
    }
}
