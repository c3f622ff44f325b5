/*
 * Holds daily nutrient targets as whole numbers, each with a default value.
 */
package com.example.nutritrack.data.model

data class NutritionGoals(
    val calories: Int = 2000,
    val protein: Int = 100,
    val carbs: Int = 250,
    val fat: Int = 70,
    val saturatedFat: Int = 20,
    val fiber: Int = 25,
    val salt: Int = 5
)
