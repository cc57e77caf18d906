/*
 * Saves the edited profile from a coroutine. It sets busy before launching and builds a
 * ProfileSaveRequest from the current state values, turning both image URIs into data URLs. The
 * repository's reply then decides what text goes into message, and busy is cleared afterwards. A
 * successful reply also hands the returned user to the view model.
 */
package com.ixvaza.app.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.ProfileSaveRequest
import com.ixvaza.app.util.imageUriToDataUrl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun launchProfileSave(
    context: Context,
    name: MutableState<String>,
    email: MutableState<String>,
    phone: MutableState<String>,
    telegram: MutableState<String>,
    contactAddress: MutableState<String>,
    contactProvince: MutableState<String>,
    latitude: MutableState<Double>,
    longitude: MutableState<Double>,
    visibility: MutableState<String>,
    avatarUri: MutableState<Uri?>,
    coverUri: MutableState<Uri?>,
    vm: AppViewModel,
    message: MutableState<String?>,
    busy: MutableState<Boolean>,
    scope: CoroutineScope
) {
    busy.value = true
    scope.launch {
        // Images are converted before the save; only the save itself is caught.
        val request = ProfileSaveRequest(
            name.value,
            email.value,
            phone.value,
            telegram.value,
            contactAddress.value,
            contactProvince.value,
            latitude.value,
            longitude.value,
            visibility.value,
            imageUriToDataUrl(context, avatarUri.value),
            imageUriToDataUrl(context, coverUri.value, 4 * 1024 * 1024, 2200)
        )
        val result = runCatching {
            vm.repository.saveProfile(request)
        }
        result.onSuccess { response ->
            message.value = if (response.ok) {
                vm.updateUser(response.data)
                vm.tr("បានរក្សាទុក", "Saved")
            } else response.error
        }.onFailure { message.value = it.message }
        busy.value = false
    }
}
