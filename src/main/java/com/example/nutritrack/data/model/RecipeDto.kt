/*
 * Describes a recipe as named ingredient amounts in grams plus the weight of the finished dish,
 * read from snake_case JSON keys.
 */
package com.example.nutritrack.data.model

import com.google.gson.annotations.SerializedName

data class RecipeDto(
    val name: String,
    @SerializedName("finished_weight_g") val finishedWeightG: Double,
    val ingredients: List<RecipeIngredientDto>,
    @SerializedName("updated_at") val updatedAt: String = ""
)
