/*
 * Carries an outgoing chat message body, its mode (default "buyer") and a base64 image field.
 */
package com.ixvaza.app.data

data class ChatSendRequest(
    val body: String,
    val mode: String = "buyer",
    val image_base64: String = ""
)
