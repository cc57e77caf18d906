/*
 * Response carrying a list of AdministrativeUnit, empty by default, and optional error text.
 */
package com.ixvaza.app.data

data class LocationsResponse(
    val data: List<AdministrativeUnit> = emptyList(),
    val error: String? = null
)
