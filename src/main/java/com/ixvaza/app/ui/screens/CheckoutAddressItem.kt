/*
 * Renders one address row in a lazy list and marks it selected when its id matches the shared
 * selection state.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState

import com.ixvaza.app.model.ShippingAddress

@Composable
internal fun LazyItemScope.CheckoutAddressItem(
    items: List<ShippingAddress>,
    selectedAddressId: MutableLongState,
    index: Int,
) {
    val address = items[index]
    val selected = address.id == selectedAddressId.longValue
    // The callback writes this address's id into the shared state, which recomposes readers with
    // the new selection.
    AddressCard(address, selected, { selectedAddressId.longValue = address.id }) }
