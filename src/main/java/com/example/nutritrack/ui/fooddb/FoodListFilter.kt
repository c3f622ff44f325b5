package com.example.nutritrack.ui.fooddb

import com.example.nutritrack.data.model.Food

/**
 * Filtra y ordena la lista de alimentos según búsqueda y filtros activos.
 *
 * - [query]: texto de búsqueda (busca en nombre y barcode).
 * - [typeFilter]: qué tipo de entradas mostrar.
 * - [sortOrder]: cómo ordenar el resultado.
 */
fun filterAndSortFoods(
    foods: List<Food>,
    query: String,
    typeFilter: FoodTypeFilter,
    sortOrder: FoodSortOrder
): List<Food> = foods
    .filter { food ->
        (query.isBlank() || food.name.contains(query, ignoreCase = true) || food.barcode?.contains(query, ignoreCase = true) == true) &&
        when (typeFilter) {
            // This when is exhaustive, so a new FoodTypeFilter value won't compile until it gets a
            // branch here.
            FoodTypeFilter.ALL -> true
            FoodTypeFilter.RECIPES_ONLY -> food.isRecipe
            FoodTypeFilter.FOODS_ONLY -> !food.isRecipe
        }
    }
    .let { filtered ->
        when (sortOrder) {
            // Names are lowercased so capitalisation doesn't split the order; sortedBy is stable,
            // so equal names keep their input order.
            FoodSortOrder.NAME_ASC -> filtered.sortedBy { it.name.lowercase() }
            // Newest entries come first.
            FoodSortOrder.DATE_ADDED_DESC -> filtered.sortedByDescending { it.addedAt }
            FoodSortOrder.CALORIES_DESC -> filtered.sortedByDescending { it.caloriesPer100g }
            FoodSortOrder.CALORIES_ASC -> filtered.sortedBy { it.caloriesPer100g }
        }
    }
