/*
 * One flat row joining a recipe ingredient's gram amount to its food's name and nutrient values
 * per 100 g.
 */
package com.example.nutritrack.data.local

data class RecipeIngredientWithFood(
    val ingredientId: Int,
    val recipeId: Int,
    val foodId: Int,
    val amountG: Double,
    val foodName: String,
    val caloriesPer100g: Double,
    val carbsPer100g: Double,
    val proteinPer100g: Double,
    val fatPer100g: Double,
    val saturatedFatPer100g: Double,
    val fiberPer100g: Double,
    val saltPer100g: Double
)
