package com.example.nutritrack.data.model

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
