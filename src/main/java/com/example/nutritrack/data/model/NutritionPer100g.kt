/*
 * Holds nutrient values per 100 grams, with no defaults or nullable fields.
 */
package com.example.nutritrack.data.model

data class NutritionPer100g(
    val calories: Double,
    val carbs: Double,
    val protein: Double,
    val fat: Double,
    val saturatedFat: Double,
    val fiber: Double,
    val salt: Double
)
