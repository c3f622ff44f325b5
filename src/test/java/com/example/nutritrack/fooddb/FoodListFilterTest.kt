/*
 * Calls filterAndSortFoods on four fixed foods and compares only the resulting names. The foods
 * differ just in name, calories, addedAt, barcode and recipe flag, so each query, type filter and
 * sort order can be checked in isolation.
 */
package com.example.nutritrack.fooddb

import com.example.nutritrack.data.model.Food
import com.example.nutritrack.ui.fooddb.FoodSortOrder
import com.example.nutritrack.ui.fooddb.FoodTypeFilter
import com.example.nutritrack.ui.fooddb.filterAndSortFoods
import org.junit.Assert.assertEquals
import org.junit.Test

class FoodListFilterTest {
    /**
     * The nutrients these tests don't use are set to zero; only the values that filtering and
     * sorting read vary.
     */
    private fun food(name: String, kcal: Double, addedAt: Long, barcode: String? = null, recipe: Boolean = false) =
        Food(name = name, barcode = barcode, caloriesPer100g = kcal, carbsPer100g = 0.0, proteinPer100g = 0.0,
            fatPer100g = 0.0, addedAt = addedAt, isRecipe = recipe)

    private val foods = listOf(
        food("piim", 60.0, 3, barcode = "4740000000102"),
        food("Kohupiim", 121.0, 1, barcode = "4740123000011"),
        food("Tatrapuder", 120.0, 2, recipe = true),
        food("Banaan", 89.0, 4)
    )

    private fun names(query: String, filter: FoodTypeFilter = FoodTypeFilter.ALL, sort: FoodSortOrder = FoodSortOrder.NAME_ASC) =
        filterAndSortFoods(foods, query, filter, sort).map { it.name }

    @Test
    fun queryMatchesNameIgnoringCaseOrBarcodeAndTypeFilterSplitsOnRecipe() {
        // "PIIM" finds both "piim" and "Kohupiim", so names are matched as substrings with case
        // ignored.
        assertEquals(listOf("Kohupiim", "piim"), names("PIIM"))
        // "0011" matches only the end of Kohupiim's barcode, so barcodes are matched as substrings
        // too.
        assertEquals(listOf("Kohupiim"), names("0011"))
        // A query of only spaces behaves like no query and returns all four foods.
        assertEquals(listOf("Banaan", "Kohupiim", "piim", "Tatrapuder"), names("  "))
        assertEquals(listOf("Tatrapuder"), names("", FoodTypeFilter.RECIPES_ONLY))
        assertEquals(listOf("Kohupiim", "piim"), names("piim", FoodTypeFilter.FOODS_ONLY))
        // The query and the type filter combine: "piim" matches no recipe, so the result is empty.
        assertEquals(emptyList<String>(), names("piim", FoodTypeFilter.RECIPES_ONLY))
    }

    @Test
    fun sortOrders() {
        // "piim" before "Tatrapuder" shows that name sorting ignores case; a case-sensitive sort
        // would put "T" before "p".
        assertEquals(listOf("Banaan", "Kohupiim", "piim", "Tatrapuder"), names("", sort = FoodSortOrder.NAME_ASC))
        // Newest first by addedAt: 4, 3, 2, 1.
        assertEquals(listOf("Banaan", "piim", "Tatrapuder", "Kohupiim"), names("", sort = FoodSortOrder.DATE_ADDED_DESC))
        // Sorted by calories from highest to lowest: 121, 120, 89, 60; CALORIES_ASC below is the
        // exact reverse.
        assertEquals(listOf("Kohupiim", "Tatrapuder", "Banaan", "piim"), names("", sort = FoodSortOrder.CALORIES_DESC))
        assertEquals(listOf("piim", "Banaan", "Tatrapuder", "Kohupiim"), names("", sort = FoodSortOrder.CALORIES_ASC))
    }
}
