package com.ixvaza.app.data

// ─── Telegram Bot Management ────────────────────────────────────────────────

data class AdminTelegramStatus(
    val configured: Boolean = false,
    val bot_username: String = "",
    val bot_name: String = "",
    val webhook_url: String = "",
    val webhook_active: Boolean = false,
    val delivery_mode: String = "polling",
    val pending_update_count: Int = 0,
    val last_error: String = ""
)
