/*
 * Carries editable provider fields for saving: name must be given, optional text defaults to empty
 * strings, and is_active is a Boolean, not an Int.
 */
package com.ixvaza.app.data

data class AdminDeliveryProviderSaveRequest(
    val id: Long = 0,
    val code: String = "",
    val name: String,
    val name_en: String = "",
    val icon: String = "🚚",
    val description: String = "",
    val description_en: String = "",
    val default_fee: Double? = null,
    val tracking_url_template: String = "",
    val is_active: Boolean = true,
    val sort_order: Int = 0,
)
