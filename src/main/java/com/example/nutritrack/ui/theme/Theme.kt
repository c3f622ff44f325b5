/*
 * Wraps the given content in MaterialTheme with the device's dynamic color scheme, dark or light
 * per the system setting.
 */
package com.example.nutritrack.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

@Composable
fun NutriTrackTheme(
    content: @Composable () -> Unit
) {
    val context = LocalContext.current

    val dark = isSystemInDarkTheme()

    // Both variants are built from the current Context, so colors follow the device palette rather
    // than fixed app values.
    val dynamicColorScheme =
        if (dark) dynamicDarkColorScheme(context)
        else dynamicLightColorScheme(context)

    MaterialTheme(
        colorScheme = dynamicColorScheme,
        content = content
    )
}
