/*
 * Holds one stored food: barcode, name and nutrients per 100 g, plus recipe link, serverId,
 * addedAt and a suggestion-exclusion flag.
 */
package com.example.nutritrack.data.local.entities

/**
 * Only name and four core nutrients are required; serverId defaults to 1.
 */
data class FoodEntity(
    val id: Int = 0,
    val barcode: String? = null,
    val name: String,
    val caloriesPer100g: Double,
    val carbsPer100g: Double,
    val proteinPer100g: Double,
    val fatPer100g: Double,
    val saturatedFatPer100g: Double = 0.0,
    val fiberPer100g: Double = 0.0,
    val saltPer100g: Double = 0.0,
    val isRecipe: Boolean = false,
    val recipeId: Int? = null,
    val serverId: Int = 1,
    val addedAt: Long = 0L,
    val excludeFromSuggestions: Boolean = false
)
