/*
 * Login credentials payload; device_name defaults to "Android" when not given.
 */
package com.ixvaza.app.data

data class LoginRequest(
    val identifier: String,
    val password: String,
    val device_name: String = "Android",
)
