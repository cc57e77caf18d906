/*
 * Deletes an address through the repository and calls onSaved only when the response is ok.
 */
package com.ixvaza.app.ui.screens

import com.ixvaza.app.AppViewModel

suspend fun deleteAddressAndNotify(vm: AppViewModel, id: Long, onSaved: () -> Unit) {
    val response = vm.repository.deleteAddress(id)
    if (response.ok) onSaved()
}
