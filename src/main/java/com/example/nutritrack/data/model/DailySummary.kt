/*
 * Holds one user's nutrient totals and entry count for a date; every field has a default, so
 * DailySummary() builds an empty summary.
 */
package com.example.nutritrack.data.model

data class DailySummary(
    val date: String = "",
    val user: String = "",
    val totalCalories: Double = 0.0,
    val totalCarbs: Double = 0.0,
    val totalProtein: Double = 0.0,
    val totalFat: Double = 0.0,
    val totalSaturatedFat: Double = 0.0,
    val totalFiber: Double = 0.0,
    val totalSalt: Double = 0.0,
    val entryCount: Int = 0,
)
