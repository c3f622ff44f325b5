/*
 * Type options filterAndSortFoods uses to keep all entries, only recipes or only non-recipes.
 */
package com.example.nutritrack.ui.fooddb

enum class FoodTypeFilter { ALL, RECIPES_ONLY, FOODS_ONLY }
