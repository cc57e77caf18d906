package com.ixvaza.app.data

/**
 * One realtime poll. cursor is where the next poll continues; new_order_ids and notification_ids
 * are what arrived since the cursor sent. Balances and credit mirror the signed-in user's account;
 * every field has a default, so a missing key reads as zero, empty or not ok.
 */
data class RealtimePollResponse(
    val ok: Boolean = false,
    val cursor: Long = 0,
    val unread_notifications: Int = 0,
    val new_order_ids: List<Long> = emptyList(),
    val notification_ids: List<Long> = emptyList(),
    val features: FeatureFlags = FeatureFlags(),
    val wallet_balance: Double = 0.0,
    val cash_balance: Double = 0.0,
    val prepaid_deposit_balance: Double = 0.0,
    val credit_used: Double = 0.0,
    val credit_available: Double = 0.0,
    val credit_limit: Double = 0.0,
    val credit_status: String? = null,
    val vip_tier: String? = null,
    val zero_to_hero_points: Int = 0,
    val owner_panel_url: String? = null,
    val error: String? = null
)
