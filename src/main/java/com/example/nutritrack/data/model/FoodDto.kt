package com.example.nutritrack.data.model

import com.google.gson.annotations.SerializedName

// Die Lebensmittel-Datenstruktur. Handy und Server müssen genau gleich heissen.
data class FoodDto(
    val id: Int = 0,
    val barcode: String? = null,
    val name: String,

    @SerializedName("calories_per_100g")
    val caloriesPer100g: Double,

    @SerializedName("carbs_per_100g")
    val carbsPer100g: Double,

    @SerializedName("protein_per_100g")
    val proteinPer100g: Double,

    @SerializedName("fat_per_100g")
    val fatPer100g: Double,

    @SerializedName("saturated_fat_per_100g")
    val saturatedFatPer100g: Double = 0.0,

    @SerializedName("fiber_per_100g")
    val fiberPer100g: Double = 0.0,

    @SerializedName("salt_per_100g")
    val saltPer100g: Double = 0.0,

    @SerializedName("is_recipe")
    val isRecipe: Boolean = false,

    // true -> wird aus den Vorschlags-Listen ausgeschlossen.
    @SerializedName("exclude_from_suggestions")
    val excludeFromSuggestions: Boolean = false
)
