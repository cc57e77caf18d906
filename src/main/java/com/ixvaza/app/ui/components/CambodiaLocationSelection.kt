/*
 * Holds a four-level location pick as codes and display names, each defaulting to an empty string.
 */
package com.ixvaza.app.ui.components

data class CambodiaLocationSelection(
    val provinceCode: String = "",
    val districtCode: String = "",
    val communeCode: String = "",
    val villageCode: String = "",
    val provinceName: String = "",
    val districtName: String = "",
    val communeName: String = "",
    val villageName: String = ""
) {
    /**
     * True only when all four codes are non-blank; names are ignored.
     */
    val complete: Boolean
        get() = provinceCode.isNotBlank() &&
            districtCode.isNotBlank() &&
            communeCode.isNotBlank() &&
            villageCode.isNotBlank()
}
