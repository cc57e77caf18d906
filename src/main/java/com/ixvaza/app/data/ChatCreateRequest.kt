/*
 * Carries the fields for starting a chat; only subject and body are required, and the rest have
 * defaults.
 */
package com.ixvaza.app.data

data class ChatCreateRequest(
  val subject: String,
  val body: String,
  val mode: String = "buyer",
  val type: String = "support",
  val product_id: Long = 0,
  val store_id: Long = 0,
  val order_id: Long = 0,
  val image_base64: String = ""
)
