package com.example.nutritrack.ui.recipe

/** Ingredient row representation of a recipe. */
data class RecipeIngredientUiState(
    val foodId          : Int,
    val foodName        : String,
    val amountG         : Double,
    val caloriesPer100g : Double,
    val carbsPer100g    : Double,
    val proteinPer100g  : Double,
    val fatPer100g      : Double,
    val saturatedFatPer100g : Double,
    val fiberPer100g    : Double,
    val saltPer100g     : Double
)
