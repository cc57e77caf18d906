/*
 * Wraps one provider result with an ok flag and optional error text.
 */
package com.ixvaza.app.data

data class AdminDeliveryProviderResponse(
    val ok: Boolean = false,
    val data: AdminDeliveryProvider? = null,
    val error: String? = null,
)
