package com.ixvaza.app.model

/**
 * Defaults describe an active buyer with private location and only the buyer mode; snake_case
 * names mirror the source field keys unchanged. Wallet and credit fields start at zero and are
 * refreshed by each realtime poll.
 */
data class User(
    val id: Long = 0,
    val name: String = "",
    val email: String? = null,
    val phone: String? = null,
    val telegram_chat_id: String? = null,
    val role: String = "buyer",
    val status: String = "active",
    val avatar: String? = null,
    val profile_cover: String? = null,
    val contact_address: String? = null,
    val contact_province: String? = null,
    val province_code: String? = null,
    val district_code: String? = null,
    val commune_code: String? = null,
    val village_code: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val location_visibility: String = "private",
    val modes: List<String> = listOf("buyer"),
    val created_at: String? = null,
    val payment_request_url: String? = null,
    val balance: Double = 0.0,
    val cash_balance: Double = 0.0,
    val prepaid_deposit_balance: Double = 0.0,
    val deposit_balance: Double = 0.0,
    val credit_used: Double = 0.0,
    val credit_available: Double = 0.0,
    val credit_limit: Double = 0.0,
    val credit_status: String? = null,
    val vip_tier: String? = null,
    val zero_to_hero_points: Int = 0
)
