/*
 * Describes a food by its nutrient values per 100 grams and scales them to a portion weight.
 */
package com.example.nutritrack.data.model

/**
 * Only name and the calorie, carb, protein and fat values are required; id defaults to 0, and
 * barcode and recipeId to null.
 */
data class Food(
    val id: Int = 0,
    val barcode: String? = null,
    val name: String,
    val caloriesPer100g: Double,
    val carbsPer100g: Double,
    val proteinPer100g: Double,
    val fatPer100g: Double,
    val saturatedFatPer100g: Double = 0.0,
    val fiberPer100g: Double = 0.0,
    val saltPer100g: Double = 0.0,
    val isRecipe: Boolean = false,
    val recipeId: Int? = null,
    /** When this food was added. */
    val addedAt: Long = 0L,
    /**
     * Keeps this food out of suggestions. Set for condiments matched
     * from Open Food Facts.
     */
    val excludeFromSuggestions: Boolean = false,
) {
    /**
     * Each calculate method scales linearly: 250 kcal per 100 g at 40 g gives 250 * 40 / 100 = 100
     * kcal, and zero grams gives zero.
     */
    fun calculateCalories(grams: Double): Double = caloriesPer100g * grams / 100.0
    fun calculateCarbs(grams: Double): Double = carbsPer100g * grams / 100.0
    fun calculateProtein(grams: Double): Double = proteinPer100g * grams / 100.0
    fun calculateFat(grams: Double): Double = fatPer100g * grams / 100.0
    fun calculateSaturatedFat(grams: Double): Double = saturatedFatPer100g * grams / 100.0
    fun calculateFiber(grams: Double): Double = fiberPer100g * grams / 100.0
    fun calculateSalt(grams: Double): Double = saltPer100g * grams / 100.0
}
