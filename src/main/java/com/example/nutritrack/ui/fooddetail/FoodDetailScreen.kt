package com.example.nutritrack.ui.fooddetail

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.nutritrack.data.model.Food

// PLACEHOLDER: to be written by the job's issue.
@Composable
fun FoodDetailScreen(food: Food, onBack: () -> Unit) {
    Text("FoodDetailScreen")
}
