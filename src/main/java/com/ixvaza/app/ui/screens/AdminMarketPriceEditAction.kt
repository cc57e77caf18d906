/*
 * Click handler that marks its market price row as the one being edited, through
 * setAdminMarketPricesEdit and the shared edit state.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ixvaza.app.data.AdminMarketPrice

private class AdminMarketPriceEditAction(
    private val row: AdminMarketPrice,
    private val editState: MutableState<AdminMarketPrice?>
) : () -> Unit {
    override fun invoke() {
        setAdminMarketPricesEdit(editState, row)
    }
}
