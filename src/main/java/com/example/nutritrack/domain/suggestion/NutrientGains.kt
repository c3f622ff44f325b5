package com.example.nutritrack.domain.suggestion

/**
 * Nutrient amounts that a suggested portion adds to the day.
 */
data class NutrientGains(
    val calories: Double,
    val carbs: Double,
    val protein: Double,
    val fat: Double,
    val saturatedFat: Double,
    val fiber: Double,
    val salt: Double,
)
