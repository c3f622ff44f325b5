/*
 * Defines the Room table meal_logs, where each row records one food a user ate on a date, with its
 * gram amount and nutrient values.
 */
package com.example.nutritrack.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With autoGenerate, inserting id 0 lets Room assign a new key.
 */
@Entity(tableName = "meal_logs")
data class MealLogEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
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
    // IDNYBE ELTÁROLJUK A SZERVER ID-T!
    val serverId: Int = 0,
    val createdAt: String = "",
    val isDeleted: Boolean = false
)
