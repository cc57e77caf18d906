/*
 * Click callback that, when invoked, marks the captured delivery provider row as the one being
 * edited.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ixvaza.app.data.AdminDeliveryProvider

class AdminDeliveryCompaniesEditClick(
    private val row: AdminDeliveryProvider,
    private val editState: MutableState<AdminDeliveryProvider?>
) : () -> Unit {
    override fun invoke() {
        editState.value = row
    }
}
