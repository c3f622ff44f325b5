package com.example.nutritrack.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun userAccentColor(user: String): Color {
    val dark = isSystemInDarkTheme()
    // An exact, case-sensitive match picks the first pair; any other name, including empty, gets
    // the second.
    return if (user == "Jaan") {
        Color(if (dark) 0xFF243447 else 0xFFDCEAFB)
    } else {
        Color(if (dark) 0xFF432A38 else 0xFFFBE0EE)
    }
}
