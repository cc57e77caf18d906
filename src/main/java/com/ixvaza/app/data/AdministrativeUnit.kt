/*
 * Unit record with a code, two name variants, three type fields and a nullable parent_code.
 */
package com.ixvaza.app.data

data class AdministrativeUnit(
    val code: String = "",
    val name_km: String = "",
    val name_en: String = "",
    val type: String = "",
    val type_km: String = "",
    val type_en: String = "",
    val parent_code: String? = null
)
