package com.example.nutritrack.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.example.nutritrack.util.UserPreferences

@Composable
fun userAccentColor(user: String): Color {
    val dark = isSystemInDarkTheme()
    // The first of UserPreferences.USERS gets the first pair; any other name, including empty, gets
    // the second.
    return if (user == UserPreferences.USERS.first()) {
        Color(if (dark) 0xFF243447 else 0xFFDCEAFB)
    } else {
        Color(if (dark) 0xFF432A38 else 0xFFFBE0EE)
    }
}
