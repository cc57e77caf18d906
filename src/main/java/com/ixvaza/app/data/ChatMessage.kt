/*
 * Models one chat message: its sender, its body, an optional attachment and delivery details.
 */
package com.ixvaza.app.data

data class ChatMessage(
  val id: Long = 0,
  val sender_role: String = "system",
  val sender_label: String = "",
  val kind: String = "system",
  val mine: Boolean = false,
  val body: String = "",
  val message_type: String = "text",
  val attachment_path: String? = null,
  val attachment_name: String? = null,
  val attachment_mime: String? = null,
  val delivery_status: String = "",
  val relay_label: String = "",
  val created_at: String = "",
  val time: String = ""
)
