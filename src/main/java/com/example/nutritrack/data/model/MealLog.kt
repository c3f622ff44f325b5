package com.example.nutritrack.data.model

// Das Mahlzeit-Tagebuch
// Die letzten 4 Felder (saturatedFat, fiber, salt, createdAt) haben Standardwerte.
data class MealLog(
    val id: Int = 0,
    val user: String,
    val date: String,
    val foodName: String,
    val amountGrams: Double,
    val calories: Double,
    val carbs: Double,
    val protein: Double,
    val fat: Double,
    val saturatedFat: Double = 0.0,
    val fiber: Double = 0.0,
    val salt: Double = 0.0,
    val createdAt: String = ""
)
