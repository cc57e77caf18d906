/*
 * Envelope holding an ok flag, a bot status and a nullable error message.
 */
package com.ixvaza.app.data

data class AdminTelegramResponse(
    val ok: Boolean = false,
    val data: AdminTelegramStatus = AdminTelegramStatus(),
    val error: String? = null
)
