package com.example.nutritrack.ui.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable


// PLACEHOLDER: to be written by the job's issue.
@Composable
fun HomeScreen(onNavigate: (String) -> Unit) {
    Text("HomeScreen")
}
