/*
 * Gathers a seller store form's Compose state into one StoreSaveRequest, saves it through the
 * repository, and writes the outcome back into the same state holders. Location names and codes
 * come from the selected Cambodian location, and logo and banner images are turned into data URLs
 * before sending. On success the returned store replaces current; a rejected response or a thrown
 * exception puts an error into message. The function only clears busy, never sets it.
 */
package com.ixvaza.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.util.imageUriToDataUrl
import com.ixvaza.app.data.StoreSaveRequest
import com.ixvaza.app.model.Store
import com.ixvaza.app.ui.components.CambodiaLocationSelection

internal suspend fun saveSellerStoreFromForm(
    vm: AppViewModel,
    context: Context,
    name: MutableState<String>,
    nameEn: MutableState<String>,
    description: MutableState<String>,
    phone: MutableState<String>,
    email: MutableState<String>,
    address: MutableState<String>,
    location: MutableState<CambodiaLocationSelection>,
    mapLatitude: MutableState<Double?>,
    mapLongitude: MutableState<Double?>,
    visibility: MutableState<String>,
    website: MutableState<String>,
    telegram: MutableState<String>,
    facebook: MutableState<String>,
    openingHours: MutableState<String>,
    deliveryAvailable: MutableState<Boolean>,
    localDeliveryAvailable: MutableState<Boolean>,
    localDeliveryFee: MutableState<String>,
    localDeliveryNotes: MutableState<String>,
    logoUri: MutableState<Uri?>,
    bannerUri: MutableState<Uri?>,
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
    current: MutableState<Store?>,
) {
    // runCatching turns any exception from reading images, building the request or the network
    // call into onFailure, so the error reaches message instead of the caller.
    runCatching {
        // A fee text that is not a plain number, such as "" or "12,5", is sent as null rather than
        // failing the save.
        vm.repository.saveSellerStore(
            StoreSaveRequest(
                name = name.value,
                name_en = nameEn.value,
                description = description.value,
                phone = phone.value,
                email = email.value,
                address = address.value,
                province = location.value.provinceName,
                district = location.value.districtName,
                commune = location.value.communeName,
                village = location.value.villageName,
                province_code = location.value.provinceCode,
                district_code = location.value.districtCode,
                commune_code = location.value.communeCode,
                village_code = location.value.villageCode,
                latitude = mapLatitude.value,
                longitude = mapLongitude.value,
                location_visibility = visibility.value,
                website = website.value,
                telegram = telegram.value,
                facebook = facebook.value,
                opening_hours = openingHours.value,
                delivery_enabled = deliveryAvailable.value,
                local_delivery_enabled = localDeliveryAvailable.value,
                local_delivery_fee = localDeliveryFee.value.toDoubleOrNull(),
                local_delivery_note = localDeliveryNotes.value,
                // Images are sent inline as data URLs, capped at 8 MB (logo) and 12 MB (banner).
                logo_base64 = imageUriToDataUrl(context, logoUri.value, 8 * 1024 * 1024),
                cover_base64 = imageUriToDataUrl(context, bannerUri.value, 12 * 1024 * 1024),
            ),
        )
    }.onSuccess { response ->
        if (response.ok) {
            message.value = vm.tr("បានរក្សាទុក", "Saved")
            // The store the server sent back replaces the held one, so the form reflects saved
            // values.
            current.value = response.data
        } else {
            // A response that is not ok shows the server's error text.
            message.value = response.error
        }
    }.onFailure { message.value = it.message }
    // Both onSuccess and onFailure return normally, so this runs on every path and releases the
    // busy flag.
    busy.value = false
}
