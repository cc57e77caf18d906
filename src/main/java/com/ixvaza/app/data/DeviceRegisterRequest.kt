package com.ixvaza.app.data

/** Device registration request body. */
data class DeviceRegisterRequest(
    val token: String,
    val platform: String = "android",
    val device_name: String? = null,
    val app_version: String? = null,
    val locale: String? = null
)
