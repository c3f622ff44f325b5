/*
 * Pairs a food name with its amount in grams for one recipe ingredient, read from snake_case JSON
 * keys.
 */
package com.example.nutritrack.data.model

import com.google.gson.annotations.SerializedName

data class RecipeIngredientDto(
    @SerializedName("food_name") val foodName: String,
    @SerializedName("amount_g") val amountG: Double
)
