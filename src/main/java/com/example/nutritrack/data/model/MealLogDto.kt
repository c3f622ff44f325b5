/*
 * Carries one logged meal entry; Gson maps its snake_case JSON keys, such as food_name, to these
 * properties.
 */
package com.example.nutritrack.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id, saturatedFat, fiber, salt and createdAt have defaults, so every other field must be
 * supplied.
 */
data class MealLogDto(
    val id: Int = 0,
    val user: String,
    val date: String,
    @SerializedName("food_name") val foodName: String,
    @SerializedName("amount_grams") val amountGrams: Double,
    val calories: Double,
    val carbs: Double,
    val protein: Double,
    val fat: Double,
    @SerializedName("saturated_fat") val saturatedFat: Double = 0.0,
    val fiber: Double = 0.0,
    val salt: Double = 0.0,
    @SerializedName("created_at") val createdAt: String = "",
)
