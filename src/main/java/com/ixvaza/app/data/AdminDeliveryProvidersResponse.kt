/*
 * Wraps a provider list with an ok flag; data defaults to empty.
 */
package com.ixvaza.app.data

data class AdminDeliveryProvidersResponse(
    val ok: Boolean = false,
    val data: List<AdminDeliveryProvider> = emptyList(),
    val error: String? = null,
)
