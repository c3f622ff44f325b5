/*
 * Maps per-100g nutrient keys from Open Food Facts JSON, parsed by Gson, into nullable doubles.
 */
package com.example.nutritrack.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so callers must handle absent values; only energyKjPer100g declares
 * a default, of null.
 */
data class OpenFoodFactsNutriments(
    @SerializedName("energy-kcal_100g") val caloriesPer100g: Double?,
    @SerializedName("energy-kj_100g") val energyKjPer100g: Double? = null,
    @SerializedName("carbohydrates_100g") val carbsPer100g: Double?,
    @SerializedName("proteins_100g") val proteinPer100g: Double?,
    @SerializedName("fat_100g") val fatPer100g: Double?,
    @SerializedName("saturated-fat_100g") val saturatedFatPer100g: Double?,
    @SerializedName("fiber_100g") val fiberPer100g: Double?,
    @SerializedName("salt_100g") val saltPer100g: Double?
)
