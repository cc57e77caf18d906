/*
 * Immutable shipping-address record holding a recipient, phone, free-text address, optional
 * administrative region names and codes, optional coordinates and a default flag.
 */
package com.ixvaza.app.model

/**
 * Every property has a default, so an instance can be built with no arguments; is_default is an
 * Int rather than a Boolean.
 */
data class ShippingAddress(
    val id: Long = 0L,
    val user_id: Long = 0L,
    val label: String = "Home",
    val recipient_name: String = "",
    val phone: String = "",
    val address: String = "",
    val province: String? = null,
    val district: String? = null,
    val commune: String? = null,
    val village: String? = null,
    val province_code: String? = null,
    val district_code: String? = null,
    val commune_code: String? = null,
    val village_code: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val map_label: String? = null,
    val is_default: Int = 0
)
