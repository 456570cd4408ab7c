package com.pellavex.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not set here, such as onSecondary, keep the Material 3 light defaults.
 */
private val LightColors = lightColorScheme(
    primary = androidx.compose.ui.graphics.Color(0xFF1A3A5C),
    onPrimary = androidx.compose.ui.graphics.Color.White,
    secondary = androidx.compose.ui.graphics.Color(0xFFC9A227),
    background = androidx.compose.ui.graphics.Color(0xFFF5F0E6),
    onBackground = androidx.compose.ui.graphics.Color(0xFF1A1A1A),
    surface = androidx.compose.ui.graphics.Color(0xFFFFFFFF),
)

@Composable
fun PellaVexTheme(content: @Composable () -> Unit) {
    // Typography and shapes stay at Material defaults.
    MaterialTheme(
        colorScheme = LightColors,
        content = content
    )
}
