/*
 * Renders a button that passes the device's newest cached latitude and longitude to a callback,
 * asking for location permission first when neither fine nor coarse access is held. A click checks
 * permissions. If access is held, it reads the cached fix at once; otherwise it launches the
 * permission request, whose result handler repeats the same lookup. Both paths end in onLocation,
 * or in onError with a message when no fix exists or access is refused. The busy flag disables the
 * button and swaps its text during a lookup.
 */
package com.ixvaza.app.ui.components

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MyLocation
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

@Composable
fun CurrentLocationButton(
    modifier: Modifier = Modifier,
    label: String = "Use current GPS",
    onLocation: (Double, Double) -> Unit,
    onError: (String) -> Unit = {},
) {
    val context = LocalContext.current
    var busy by remember { mutableStateOf(false) }
    // The result map holds each requested permission name with its granted flag, and an empty map
    // counts as a refusal.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { result ->
        // Either fine or coarse access is enough to look up a location.
        if (result.isNotEmpty() && result.values.any { it }) {
            busy = true
            // This reads a fix the system already has and does not request a new one, so it
            // returns null if no provider has recorded a position.
            val location = bestLastKnownLocation(context)
            busy = false
            location?.let { loc ->
                onLocation(loc.latitude, loc.longitude)
            } ?: onError("Location is not available yet. Turn on GPS and try again.")
        } else {
            onError("Location permission was not granted.")
        }
    }
    OutlinedButton(
        onClick = {
            val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            if (fine || coarse) {
                busy = true
                val location = bestLastKnownLocation(context)
                busy = false
                location?.let { loc ->
                    onLocation(loc.latitude, loc.longitude)
                } ?: onError("Location is not available yet. Turn on GPS and try again.")
            } else {
                // Both permissions are requested together so the user may grant either precise or
                // approximate access; either one is enough for the handler above.
                permissionLauncher.launch(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                )
            }
        },
        modifier = modifier,
        enabled = !busy,
    ) {
        Icon(Icons.Outlined.MyLocation, contentDescription = null)
        // The leading spaces keep the text apart from the icon.
        Text(if (busy) "  Locating…" else "  $label")
    }
}

@Suppress("DEPRECATION")
private fun bestLastKnownLocation(context: Context): Location? {
    val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    // The check is repeated here because reading providers without access can throw. A null result
    // sends callers to their "not available" message. Providers that throw or hold no fix are
    // dropped. For example, a gps fix at time 1000 and a network fix at 2000 yields the network
    // fix.
    if (!fine && !coarse) return null
    // Newest fix across all enabled providers.
    return manager.getProviders(true)
        .mapNotNull { runCatching { manager.getLastKnownLocation(it) }.getOrNull() }
        .maxByOrNull { it.time }
}
