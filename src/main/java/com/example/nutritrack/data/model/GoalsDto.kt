package com.example.nutritrack.data.model

import com.google.gson.annotations.SerializedName

// Die Tagesziele (Kalorien + Naehrwerte).
// saturatedFat, fiber und salt sind optional und stehen standardmaessig auf 0.
data class GoalsDto(
    val calories: Int,
    val protein: Int,
    val carbs: Int,
    val fat: Int,
    @SerializedName("saturated_fat") val saturatedFat: Int = 0,
    val fiber: Int = 0,
    val salt: Int = 0
)
