/*
 * Body for saving a shipping address: id defaults to 0, label to Home, and region names, codes and
 * map label to empty strings, while coordinates may stay null.
 */
package com.ixvaza.app.data

data class AddressSaveRequest(
    val id: Long = 0,
    val label: String = "Home",
    val recipient_name: String,
    val phone: String,
    val address: String,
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
    val map_label: String = "",
    val is_default: Boolean = false
)
