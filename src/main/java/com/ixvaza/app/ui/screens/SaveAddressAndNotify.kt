/*
 * Builds a save request from the address form's current state values and sends it through the
 * repository. It then reports the outcome: onSaved on success, or an error message written into
 * error. Either way, busy is set back to false.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.AddressSaveRequest
import com.ixvaza.app.ui.components.CambodiaLocationSelection

suspend fun saveAddressAndNotify(
    vm: AppViewModel,
    id: Long,
    label: MutableState<String>,
    recipient: MutableState<String>,
    phone: MutableState<String>,
    address: MutableState<String>,
    location: MutableState<CambodiaLocationSelection>,
    latitude: MutableState<Double>,
    longitude: MutableState<Double>,
    mapLabel: MutableState<String>,
    makeDefault: MutableState<Boolean>,
    onSaved: () -> Unit,
    error: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    // runCatching catches any exception thrown by saveAddress, including coroutine cancellation,
    // and routes it to onFailure instead of letting it escape.
    runCatching {
        // Each state is read once here, so the request captures the form as it stands when the
        // save starts.
        vm.repository.saveAddress(
            AddressSaveRequest(
                id = id,
                label = label.value,
                recipient_name = recipient.value,
                phone = phone.value,
                address = address.value,
                province = location.value.provinceName,
                district = location.value.districtName,
                commune = location.value.communeName,
                village = location.value.villageName,
                province_code = location.value.provinceCode,
                district_code = location.value.districtCode,
                commune_code = location.value.communeCode,
                village_code = location.value.villageCode,
                latitude = latitude.value,
                longitude = longitude.value,
                map_label = mapLabel.value,
                is_default = makeDefault.value
            )
        )
    }.onSuccess {
        // When the response is not ok and carries no error text, a fixed message is shown instead.
        if (it.ok) onSaved() else error.value = it.error ?: "Save failed"
    }.onFailure {
        // The exception message can be null, and in that case any earlier error text is cleared.
        error.value = it.message
    }
    // Reached after either branch, so busy ends false whether the save succeeded, was rejected or
    // threw.
    busy.value = false
}
