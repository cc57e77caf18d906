package com.ixvaza.app.ui.components

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.AdministrativeUnit

// Orders units by their name in the current language, falling back to the other language when blank.
class UnitNameComparator(
    private val vm: AppViewModel
) : Comparator<AdministrativeUnit> {
    /**
     * vm.language is read on every comparison, so a language change while a sort is running can
     * mix the two naming orders. The comparison is String.compareTo, so it follows code-point
     * order, not locale collation.
     */
    override fun compare(a: AdministrativeUnit, b: AdministrativeUnit): Int {
        val left = if (vm.language == "en") a.name_en.ifBlank { a.name_km } else a.name_km.ifBlank { a.name_en }
        val right = if (vm.language == "en") b.name_en.ifBlank { b.name_km } else b.name_km.ifBlank { b.name_en }
        return left.compareTo(right)
    }
}
