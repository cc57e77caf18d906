/*
 * Sends a chat mode choice, which defaults to the buyer mode.
 */
package com.ixvaza.app.data

data class ChatModeRequest(
  val mode: String = "buyer"
)
