/*
 * Holds a success flag, an AppConfig defaulting to AppConfig(), and optional error text.
 */
package com.ixvaza.app.data

import com.ixvaza.app.model.AppConfig

data class AppConfigResponse(
    val ok: Boolean = false,
    val data: AppConfig = AppConfig(),
    val error: String? = null
)
