/*
 * Describes a unit by code, names and symbol; is_default is an Int that defaults to 0.
 */
package com.ixvaza.app.data

data class ProductUnit(
    val id: Long = 0,
    val code: String = "kg",
    val name_km: String = "",
    val name_en: String? = null,
    val symbol: String? = null,
    val is_default: Int = 0,
)
