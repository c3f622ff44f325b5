package com.example.nutritrack.ui.search

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.nutritrack.data.model.Food

// PLACEHOLDER: to be written by the job's issue.
@Composable
fun SearchScreen(onBack: () -> Unit, onFoodSelected: (Food) -> Unit) {
    Text("SearchScreen")
}
