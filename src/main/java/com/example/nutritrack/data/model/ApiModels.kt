package com.example.nutritrack.data.model

import com.example.nutritrack.domain.suggestion.CondimentCategories

/** kJ to kcal conversion used by [OpenFoodFactsProduct.toFood]. */
private const val KJ_PER_KCAL = 4.184

//-------------------------------------------------------------------------
// API mapping
//-------------------------------------------------------------------------

/** Maps the backend [FoodDto] to the domain [Food]. */
fun FoodDto.toFood(): Food = Food(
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
    excludeFromSuggestions = excludeFromSuggestions,
)

/** Maps a domain [Food] to the backend payload. */
fun Food.toDto(): FoodDto = FoodDto(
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
    excludeFromSuggestions = excludeFromSuggestions,
)

/** Maps the backend [MealLogDto] to the domain [MealLog]. */
fun MealLogDto.toMealLog(): MealLog = MealLog(
    id = id,
    user = user,
    date = date,
    foodName = foodName,
    amountGrams = amountGrams,
    calories = calories,
    carbs = carbs,
    protein = protein,
    fat = fat,
    saturatedFat = saturatedFat,
    fiber = fiber,
    salt = salt,
    createdAt = createdAt,
)

/** Maps the backend [GoalsDto] to the domain [NutritionGoals]. */
fun GoalsDto.toGoals(): NutritionGoals = NutritionGoals(
    calories = calories,
    protein = protein,
    carbs = carbs,
    fat = fat,
    saturatedFat = saturatedFat,
    fiber = fiber,
    salt = salt,
)

/** Maps domain [NutritionGoals] to the backend payload. */
fun NutritionGoals.toDto(): GoalsDto = GoalsDto(
    calories = calories,
    protein = protein,
    carbs = carbs,
    fat = fat,
    saturatedFat = saturatedFat,
    fiber = fiber,
    salt = salt,
)

/** Maps an Open Food Facts response to a domain [Food]. */
fun OpenFoodFactsProduct.toFood(barcode: String): Food {
    // nutriments may be null, so every read below goes through ?. and a missing block yields an
    // all-zero food.
    // Prefer the kcal value; if only kJ is present, divide by 4.184 (418.4 kJ gives 100 kcal);
    // with neither, calories fall back to 0.0.
    val kcal = nutriments?.caloriesPer100g
        ?: nutriments?.energyKjPer100g?.let { it / KJ_PER_KCAL }
        ?: 0.0
    // Any missing nutrient becomes 0.0 rather than null, so a zero here cannot be told apart from
    // an absent value. id, recipeId and addedAt keep their defaults.
    return Food(
        barcode = barcode,
        name = displayName,
        caloriesPer100g = kcal,
        carbsPer100g = nutriments?.carbsPer100g ?: 0.0,
        proteinPer100g = nutriments?.proteinPer100g ?: 0.0,
        fatPer100g = nutriments?.fatPer100g ?: 0.0,
        saturatedFatPer100g = nutriments?.saturatedFatPer100g ?: 0.0,
        fiberPer100g = nutriments?.fiberPer100g ?: 0.0,
        saltPer100g = nutriments?.saltPer100g ?: 0.0,
        // Condiments, detected from the product's category tags, are kept out of suggestions.
        excludeFromSuggestions = CondimentCategories.isCondiment(categoriesTags),
    )
}
