/*
 * Pairs a food id with its amountG value as one recipe ingredient.
 */
package com.example.nutritrack.data.repository

data class RecipeIngredientInput(
    val foodId: Int,
    val amountG: Double
)
