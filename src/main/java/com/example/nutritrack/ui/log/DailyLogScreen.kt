package com.example.nutritrack.ui.log

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable


// PLACEHOLDER: to be written by the job's issue.
@Composable
fun DailyLogScreen(onBack: () -> Unit) {
    Text("DailyLogScreen")
}
