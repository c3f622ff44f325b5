package com.example.nutritrack.domain.suggestion

import com.example.nutritrack.data.model.Food

/**
 * One suggested food with its planned portion in grams and what that portion adds.
 */
data class Suggestion(
    val food: Food,
    val grams: Int,
    val gains: NutrientGains,
)
