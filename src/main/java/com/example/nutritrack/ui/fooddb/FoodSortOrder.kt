/*
 * Sort options that filterAndSortFoods maps to name, date-added or calorie orderings.
 */
package com.example.nutritrack.ui.fooddb

enum class FoodSortOrder { NAME_ASC, DATE_ADDED_DESC, CALORIES_DESC, CALORIES_ASC }
