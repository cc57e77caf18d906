/*
 * Holds the fields of a store to be saved. Only name has no default, so a request can be built
 * from the name alone.
 */
package com.ixvaza.app.data

/**
 * Text fields default to empty strings, while latitude, longitude and local_delivery_fee default
 * to null. Both delivery flags default to true, and location_visibility defaults to approximate.
 */
data class StoreSaveRequest(
    val name: String,
    val name_en: String = "",
    val description: String = "",
    val description_en: String = "",
    val phone: String = "",
    val email: String = "",
    val address: String = "",
    val province: String = "",
    val district: String = "",
    val commune: String = "",
    val village: String = "",
    val province_code: String = "",
    val district_code: String = "",
    val commune_code: String = "",
    val village_code: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val location_visibility: String = "approximate",
    val website: String = "",
    val telegram: String = "",
    val facebook: String = "",
    val opening_hours: String = "",
    val delivery_enabled: Boolean = true,
    val local_delivery_enabled: Boolean = true,
    val local_delivery_fee: Double? = null,
    val local_delivery_note: String = "",
    val logo: String = "",
    val cover_image: String = "",
    val logo_base64: String = "",
    val cover_base64: String = "",
)
