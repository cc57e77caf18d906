package com.ixvaza.app.data

/** Names the push token to unregister. */
data class DeviceTokenRequest(val token: String)
