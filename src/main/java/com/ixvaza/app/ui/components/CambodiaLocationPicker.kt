/*
 * Drives a four-level cascading picker for Cambodian administrative locations: province (including
 * municipalities), district, commune and village. The caller owns the CambodiaLocationSelection
 * and gets every change through onChange, while the picker keeps only the fetched row lists,
 * per-level loading flags and one error message. Each level's rows are fetched by an effect keyed
 * on the parent's code, so choosing or resolving a parent is what triggers the next fetch. A
 * selection that arrives with a name but no code is matched against the loaded rows by name and
 * given that row's code, which in turn starts the next level's load.
 */
package com.ixvaza.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixvaza.app.AppViewModel
import com.ixvaza.app.data.AdministrativeUnit

/**
 * Names written into the selection prefer the Khmer name and fall back to English only when the
 * Khmer name is blank, whatever the display language is.
 */
private fun storedName(unit: AdministrativeUnit): String = unit.name_km.ifBlank { unit.name_en }
/**
 * Only the exact value "en" shows English names; any other language value shows Khmer, and each
 * side falls back to the other when blank.
 */
private fun displayName(unit: AdministrativeUnit, language: String): String =
    if (language == "en") unit.name_en.ifBlank { unit.name_km } else unit.name_km.ifBlank { unit.name_en }

/**
 * The match is trimmed and case-insensitive against either name, so " kandal" matches a row whose
 * English name is "Kandal"; a blank value matches nothing, so an empty name never resolves to a
 * row whose name is also empty.
 */
private fun sameName(unit: AdministrativeUnit, value: String): Boolean {
    val target = value.trim()
    if (target.isBlank()) return false
    return unit.name_km.trim().equals(target, ignoreCase = true) || unit.name_en.trim().equals(target, ignoreCase = true)
}

/**
 * Shows one level as a full-width button that opens a menu of rows; the menu opens only when the
 * level is enabled and has at least one row.
 */
@Composable
private fun LocationDropdown(
    label: String,
    language: String,
    rows: List<AdministrativeUnit>,
    selectedCode: String,
    enabled: Boolean,
    loading: Boolean,
    onSelected: (AdministrativeUnit) -> Unit,
) {
    // Each dropdown instance remembers its own open state.
    var expanded by remember { mutableStateOf(false) }
    // When selectedCode is not among the rows, for example while that level is still loading, the
    // button shows the placeholder label instead.
    val selected = rows.firstOrNull { it.code == selectedCode }
    Box(modifier = Modifier.fillMaxWidth()) {
        OutlinedButton(
            onClick = { if (enabled && rows.isNotEmpty()) expanded = true },
            modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
            enabled = enabled,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        ) {
            Text(
                text = selected?.let { displayName(it, language) } ?: label,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge,
            )
            // While loading, a small spinner takes the place of the arrow icon.
            if (loading) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            else Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
        }
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.heightIn(max = 420.dp),
        ) {
            rows.forEach { row ->
                DropdownMenuItem(
                    text = { Text(displayName(row, language)) },
                    onClick = {
                        expanded = false
                        onSelected(row)
                    },
                )
            }
        }
    }
}

/**
 * requireVillage only controls whether the "select through village" hint is shown; it does not
 * block onChange.
 */
@Composable
fun CambodiaLocationPicker(
    vm: AppViewModel,
    selection: CambodiaLocationSelection,
    onChange: (CambodiaLocationSelection) -> Unit,
    modifier: Modifier = Modifier,
    requireVillage: Boolean = true,
) {
    // These lists live only in this composition and are fetched again when the picker re-enters
    // composition.
    var provinces by remember { mutableStateOf(emptyList<AdministrativeUnit>()) }
    var districts by remember { mutableStateOf(emptyList<AdministrativeUnit>()) }
    var communes by remember { mutableStateOf(emptyList<AdministrativeUnit>()) }
    var villages by remember { mutableStateOf(emptyList<AdministrativeUnit>()) }
    var provinceLoading by remember { mutableStateOf(false) }
    var districtLoading by remember { mutableStateOf(false) }
    var communeLoading by remember { mutableStateOf(false) }
    var villageLoading by remember { mutableStateOf(false) }
    // One error slot serves all levels: any failing fetch sets it, but only the province load
    // clears it, so a later successful district fetch leaves an earlier message on screen.
    var loadError by remember { mutableStateOf<String?>(null) }

    // Runs once when the picker enters composition.
    LaunchedEffect(Unit) {
        provinceLoading = true
        loadError = null
        try {
            // Municipalities are listed alongside provinces as first-level locations.
            val provinceRows = vm.repository.locations(type = "province").data
            val municipalityRows = vm.repository.locations(type = "municipality").data
            // distinctBy keeps the first row for a code, so a province row wins over a
            // municipality row with the same code; sorting uses the language read at load time.
            provinces = (provinceRows + municipalityRows)
                .distinctBy { it.code }
                .sortedBy { displayName(it, vm.language) }
        } catch (e: Throwable) {
            loadError = e.message ?: "Location data unavailable"
        } finally { provinceLoading = false }
    }

    // Rerun when the rows arrive as well as when the selection changes, so a name supplied before
    // the list loads is still resolved once it does.
    LaunchedEffect(provinces, selection.provinceCode, selection.provinceName) {
        if (selection.provinceCode.isBlank() && selection.provinceName.isNotBlank()) {
            provinces.firstOrNull { sameName(it, selection.provinceName) }?.let {
                // If no row matches, the code stays blank and the levels below never load; if one
                // matches, the stored name is replaced by storedName of that row.
                onChange(selection.copy(provinceCode = it.code, provinceName = storedName(it)))
            }
        }
    }

    // Keyed only on the code, so a name-only change does not refetch; the lower lists are cleared
    // first so rows from the old province never show under a new one.
    LaunchedEffect(selection.provinceCode) {
        districts = emptyList(); communes = emptyList(); villages = emptyList()
        if (selection.provinceCode.isBlank()) return@LaunchedEffect
        districtLoading = true
        try { districts = vm.repository.locations(parent = selection.provinceCode, type = "district").data }
        catch (e: Throwable) { loadError = e.message ?: "Location data unavailable" }
        finally { districtLoading = false }
    }

    // Same name-to-code resolution as the province level, applied to districts.
    LaunchedEffect(districts, selection.districtCode, selection.districtName) {
        if (selection.districtCode.isBlank() && selection.districtName.isNotBlank()) {
            districts.firstOrNull { sameName(it, selection.districtName) }?.let {
                onChange(selection.copy(districtCode = it.code, districtName = storedName(it)))
            }
        }
    }

    // Changing the district clears communes and villages before any fetch, and a blank district
    // code stops the chain here.
    LaunchedEffect(selection.districtCode) {
        communes = emptyList(); villages = emptyList()
        if (selection.districtCode.isBlank()) return@LaunchedEffect
        communeLoading = true
        try { communes = vm.repository.locations(parent = selection.districtCode, type = "commune").data }
        catch (e: Throwable) { loadError = e.message ?: "Location data unavailable" }
        finally { communeLoading = false }
    }

    // Same name-to-code resolution, applied to communes.
    LaunchedEffect(communes, selection.communeCode, selection.communeName) {
        if (selection.communeCode.isBlank() && selection.communeName.isNotBlank()) {
            communes.firstOrNull { sameName(it, selection.communeName) }?.let {
                onChange(selection.copy(communeCode = it.code, communeName = storedName(it)))
            }
        }
    }

    // Only villages depend on the commune, so only they are cleared.
    LaunchedEffect(selection.communeCode) {
        villages = emptyList()
        if (selection.communeCode.isBlank()) return@LaunchedEffect
        villageLoading = true
        try { villages = vm.repository.locations(parent = selection.communeCode, type = "village").data }
        catch (e: Throwable) { loadError = e.message ?: "Location data unavailable" }
        finally { villageLoading = false }
    }

    // Same name-to-code resolution, applied to villages.
    LaunchedEffect(villages, selection.villageCode, selection.villageName) {
        if (selection.villageCode.isBlank() && selection.villageName.isNotBlank()) {
            villages.firstOrNull { sameName(it, selection.villageName) }?.let {
                onChange(selection.copy(villageCode = it.code, villageName = storedName(it)))
            }
        }
    }

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            text = vm.tr("ជ្រើសរើសទីតាំងរដ្ឋបាល", "Select administrative location"),
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Picking a province builds a brand-new selection, dropping every lower level and any
        // other field the selection held.
        LocationDropdown(
            label = vm.tr("ជ្រើសខេត្ត/រាជធានី", "Choose province / capital"),
            language = vm.language,
            rows = provinces,
            selectedCode = selection.provinceCode,
            enabled = !provinceLoading,
            loading = provinceLoading,
            onSelected = { onChange(CambodiaLocationSelection(provinceCode = it.code, provinceName = storedName(it))) },
        )
        // Each lower level is enabled only once its parent has a code and its own rows are not
        // loading.
        LocationDropdown(
            label = vm.tr("ជ្រើសស្រុក/ក្រុង/ខណ្ឌ", "Choose district / municipality"),
            language = vm.language,
            rows = districts,
            selectedCode = selection.districtCode,
            enabled = selection.provinceCode.isNotBlank() && !districtLoading,
            loading = districtLoading,
            onSelected = { onChange(selection.copy(districtCode = it.code, districtName = storedName(it), communeCode = "", villageCode = "", communeName = "", villageName = "")) },
        )
        LocationDropdown(
            label = vm.tr("ជ្រើសឃុំ/សង្កាត់", "Choose commune / sangkat"),
            language = vm.language,
            rows = communes,
            selectedCode = selection.communeCode,
            enabled = selection.districtCode.isNotBlank() && !communeLoading,
            loading = communeLoading,
            onSelected = { onChange(selection.copy(communeCode = it.code, communeName = storedName(it), villageCode = "", villageName = "")) },
        )
        LocationDropdown(
            label = vm.tr("ជ្រើសភូមិ", "Choose village"),
            language = vm.language,
            rows = villages,
            selectedCode = selection.villageCode,
            enabled = selection.communeCode.isNotBlank() && !villageLoading,
            loading = villageLoading,
            onSelected = { onChange(selection.copy(villageCode = it.code, villageName = storedName(it))) },
        )
        // The server's message is appended after the translated prefix, or the fixed fallback text
        // when the exception had none.
        loadError?.let {
            Text(
                text = vm.tr("មិនអាចទាញទិន្នន័យទីតាំងបាន៖ ", "Unable to load location data: ") + it,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
        // The hint appears only after a province is chosen and while selection.complete is false.
        if (requireVillage && selection.provinceCode.isNotBlank() && !selection.complete) {
            Text(
                text = vm.tr("សូមជ្រើសរើសដល់ភូមិ។", "Please select through village."),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
