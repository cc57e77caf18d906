/*
 * Click handler that marks the given shipping address as selected by storing its id.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableLongState
import com.ixvaza.app.model.ShippingAddress

internal class SelectAddress(
    private val address: ShippingAddress,
    private val selectedAddressId: MutableLongState
) : () -> Unit {
    override fun invoke() { selectedAddressId.longValue = address.id }
}
