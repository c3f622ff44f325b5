package com.example.nutritrack.ui.suggestions

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable


// PLACEHOLDER: to be written by the job's issue.
@Composable
fun SuggestionsScreen(onBack: () -> Unit) {
    Text("SuggestionsScreen")
}
