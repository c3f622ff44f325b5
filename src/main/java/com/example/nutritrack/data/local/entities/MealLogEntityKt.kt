package com.example.nutritrack.data.local.entities

import com.example.nutritrack.data.model.MealLog

/**
 * Segédfüggvény a Database Entity -> Architecture Model (Domain) konverzióhoz.
 */
fun MealLogEntity.toMealLog() = MealLog(
    id = this.id,
    user = this.user,
    date = this.date,
    foodName = this.foodName,
    amountGrams = this.amountGrams,
    calories = this.calories,
    carbs = this.carbs,
    protein = this.protein,
    fat = this.fat,
    saturatedFat = this.saturatedFat,
    fiber = this.fiber,
    salt = this.salt,
    createdAt = this.createdAt
)

/**
 * Segédfüggvény az Architecture Model (Domain) -> Database Entity konverzióhoz.
 * Itt adjuk hozzá az alapértelmezett szinkronizációs értékeket.
 */
fun MealLog.toEntity(serverId: Int = 0) = MealLogEntity(
    id = this.id,
    user = this.user,
    date = this.date,
    foodName = this.foodName,
    amountGrams = this.amountGrams,
    calories = this.calories,
    carbs = this.carbs,
    protein = this.protein,
    fat = this.fat,
    saturatedFat = this.saturatedFat,
    fiber = this.fiber,
    salt = this.salt,
    serverId = serverId,
    createdAt = this.createdAt,
    isDeleted = false // Új rekordokat mindig "aktívként" mentünk el
)
