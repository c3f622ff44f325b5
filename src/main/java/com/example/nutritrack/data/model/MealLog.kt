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

fun MealLog.scaledTo(newGrams: Double): MealLog {
    // Scaling 200 g to 50 g gives ratio 0.25. A non-positive stored amount zeroes every nutrient
    // instead.
    val ratio = if (amountGrams > 0) newGrams / amountGrams else 0.0
    return copy(
        amountGrams = newGrams,
        calories = calories * ratio,
        carbs = carbs * ratio,
        protein = protein * ratio,
        fat = fat * ratio,
        saturatedFat = saturatedFat * ratio,
        fiber = fiber * ratio,
        salt = salt * ratio
    )
}
