/*
 * Wraps composable content in MaterialTheme using one fixed light color scheme; roles not set in
 * it keep lightColorScheme defaults, and no dark scheme is chosen, so system dark mode changes
 * nothing.
 */
package com.pellavex.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val LightColors = lightColorScheme(
    primary = Color(0xFF1A3A5C),
    onPrimary = Color.White,
    secondary = Color(0xFFC9A227),
    background = Color(0xFFF5F0E6),
    onBackground = Color(0xFF1A1A1A),
    surface = Color.White,
)

@Composable
fun PellaVexTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = LightColors,
        content = content
    )
}
