/*
 * Maps FoodEntity to Food and back, field by field; serverId travels only from Food to entity,
 * filled in by the caller or a default.
 */
@file:JvmName("FoodEntityKt")

package com.example.nutritrack.data.local.entities

import com.example.nutritrack.data.model.Food

/**
 * No serverId is passed on, so the entity's value is not carried into the Food.
 */
fun FoodEntity.toFood() = Food(
    id = id,
    barcode = barcode,
    name = name,
    caloriesPer100g = caloriesPer100g,
    carbsPer100g = carbsPer100g,
    proteinPer100g = proteinPer100g,
    fatPer100g = fatPer100g,
    saturatedFatPer100g = saturatedFatPer100g,
    fiberPer100g = fiberPer100g,
    saltPer100g = saltPer100g,
    isRecipe = isRecipe,
    recipeId = recipeId,
    addedAt = addedAt,
    excludeFromSuggestions = excludeFromSuggestions
)

/**
 * addedAt defaults to now, not the Food's own addedAt, so a round trip without arguments resets
 * it, and serverId becomes 1.
 */
fun Food.toEntity(serverId: Int = 1, addedAt: Long = System.currentTimeMillis()) = FoodEntity(
    id = id,
    barcode = barcode,
    name = name,
    caloriesPer100g = caloriesPer100g,
    carbsPer100g = carbsPer100g,
    proteinPer100g = proteinPer100g,
    fatPer100g = fatPer100g,
    saturatedFatPer100g = saturatedFatPer100g,
    fiberPer100g = fiberPer100g,
    saltPer100g = saltPer100g,
    isRecipe = isRecipe,
    recipeId = recipeId,
    serverId = serverId,
    addedAt = addedAt,
    excludeFromSuggestions = excludeFromSuggestions
)
