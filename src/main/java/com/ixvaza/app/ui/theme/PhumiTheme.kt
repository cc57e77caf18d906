package com.ixvaza.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Material theme coloured from the config's primary colour. A colour the platform cannot parse
 * keeps the built-in green rather than failing the whole screen.
 */
@Composable
fun PhumiTheme(primaryBrand: String, content: @Composable () -> Unit) {
    val primary = runCatching { Color(android.graphics.Color.parseColor(primaryBrand)) }.getOrDefault(Color(0xFF087C30))
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = primary,
            onPrimary = Color.White,
            primaryContainer = primary.copy(alpha = 0.14f),
            onPrimaryContainer = primary,
            secondary = primary,
        ),
        content = content,
    )
}
