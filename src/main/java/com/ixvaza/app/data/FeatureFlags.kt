/*
 * Immutable set of on/off switches, one per app capability, where every flag defaults to true
 * except push_notifications, which defaults to false.
 */
package com.ixvaza.app.data

/**
 * Constructing with no arguments enables everything but push notifications; copy() can switch
 * single flags without restating the others.
 */
data class FeatureFlags(
    val products: Boolean = true,
    val stores: Boolean = true,
    val cart: Boolean = true,
    val checkout: Boolean = true,
    val shipping_addresses: Boolean = true,
    val orders: Boolean = true,
    val order_tracking: Boolean = true,
    val buyer_confirm_received: Boolean = true,
    val profile_media: Boolean = true,
    val category_media: Boolean = true,
    val notification_read_state: Boolean = true,
    val gps_addresses: Boolean = true,
    val wallet: Boolean = true,
    val wallet_topup: Boolean = true,
    val wallet_withdraw: Boolean = true,
    val khqr: Boolean = true,
    val wishlist: Boolean = true,
    val reviews: Boolean = true,
    val notifications: Boolean = true,
    val realtime_events: Boolean = true,
    val push_notifications: Boolean = false,
    val seller: Boolean = true,
    val admin: Boolean = true,
    val chat: Boolean = true
)
