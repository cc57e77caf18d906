/*
 * Startup sync snapshot whose fields all default to zero, empty text or default feature flags.
 */
package com.ixvaza.app.data

data class SyncBootstrapData(
    val server_time: String = "",
    val event_cursor: Long = 0,
    val unread_notifications: Int = 0,
    val unread_chat: Int = 0,
    val wallet_balance: Double = 0.0,
    val features: FeatureFlags = FeatureFlags()
)
