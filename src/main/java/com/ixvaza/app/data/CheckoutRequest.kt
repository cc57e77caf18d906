package com.ixvaza.app.data

/**
 * Every field has a default, so an empty request is valid: payment "cod", no saved address
 * (address_id 0), label "Home". Snake_case names appear to mirror the wire keys; renaming a
 * property changes its serialized key unless an explicit name annotation maps it.
 */
data class CheckoutRequest(
    val recipient_name: String = "",
    val phone: String = "",
    /** Full street address. */
    val address: String = "",
    /** Administrative area labels, with their codes below. */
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
    val payment_method: String = "cod",
    val notes: String = "",
    /** Saved address ID; 0 when none is selected. */
    val address_id: Long = 0L,
    /** Persist the manual fields above as a new saved address. */
    val save_address: Boolean = false,
    /** Label for the saved address (e.g. "Home", "Office"). */
    val address_label: String = "Home"
)
