package com.example.nutritrack.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable


// PLACEHOLDER: to be written by the job's issue.
@Composable
fun SettingsScreen(onBack: () -> Unit) {
    Text("SettingsScreen")
}
