package com.example.nutritrack.ui.recipe

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable


// PLACEHOLDER: to be written by the job's issue.
@Composable
fun RecipeBuilderScreen(recipeId: Int?, onBack: () -> Unit) {
    Text("RecipeBuilderScreen")
}
