/*
 * Unit tests for FoodSuggester.suggest, called directly with foods, today's eaten totals and the
 * goals. They cover portion size per food, the salt limit per 100 g, portion bands by calorie
 * density, combos, and the reason given for an empty result. The file also checks
 * CondimentCategories.isCondiment on lists of category tags.
 */
package com.example.nutritrack.suggestions

import com.example.nutritrack.data.model.DailySummary
import com.example.nutritrack.data.model.Food
import com.example.nutritrack.data.model.NutritionGoals
import com.example.nutritrack.domain.suggestion.CondimentCategories
import com.example.nutritrack.domain.suggestion.EmptyReason
import com.example.nutritrack.domain.suggestion.FoodSuggester
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FoodSuggesterTest {
    private val goals = NutritionGoals() // 2000 kcal, 100 protein, 250 carbs, 70 fat, 20 sat. fat, 25 fiber, 5 salt

    /**
     * Builds a food with values per 100 g. Any nutrient left unset is 0, so each case depends only
     * on the values it sets.
     */
    private fun food(id: Int, kcal: Double = 0.0, protein: Double = 0.0, carbs: Double = 0.0, fat: Double = 0.0,
                     fiber: Double = 0.0, salt: Double = 0.0, excluded: Boolean = false) =
        Food(id = id, name = "F$id", caloriesPer100g = kcal, carbsPer100g = carbs, proteinPer100g = protein,
            fatPer100g = fat, fiberPer100g = fiber, saltPer100g = salt, excludeFromSuggestions = excluded)

    /**
     * Runs a suggestion for one food and returns its single portion in grams, or null if that food
     * is not suggested.
     */
    private fun grams(f: Food, eaten: DailySummary = DailySummary(), g: NutritionGoals = goals) =
        FoodSuggester.suggest(listOf(f), eaten, g).singles.singleOrNull()?.grams

    @Test
    fun portionIsCappedByFillGoalPlusBufferAndByCeilingHeadroom() {
        // 50 g protein still wanted (250 g of this food), but fat may only reach 73.5 g: 8.5 g more = 85 g
        assertEquals(85, grams(food(1, protein = 20.0, fat = 10.0), DailySummary(totalProtein = 50.0, totalFat = 65.0)))
        // Salt gets no buffer: 1.1 g left at 2 g / 100 g = 55 g
        assertEquals(55, grams(food(2, protein = 20.0, salt = 2.0), DailySummary(totalProtein = 75.0, totalSalt = 3.9)))
    }

    @Test
    fun foodsWithFiveGramsOfSaltPer100gAreNeverSuggested() {
        // Raising the salt goal to 100 shows the 5 g per 100 g rule applies on its own, apart from
        // the daily salt limit.
        val roomy = goals.copy(salt = 100)
        assertEquals(null, grams(food(1, protein = 20.0, salt = 5.0), g = roomy))
        // Just under that limit the food is suggested: 20 g protein left at 20 g per 100 g gives
        // 100 g.
        assertEquals(100, grams(food(2, protein = 20.0, salt = 4.9), DailySummary(totalProtein = 80.0), roomy))
    }

    @Test
    fun portionFollowsCalorieDensityBands() {
        // Each food has 10 g protein per 100 g, so filling the 100 g protein goal would take 1000
        // g; the band for its calorie density sets the portion instead.
        val byKcal = listOf(450.0, 400.0, 250.0, 100.0, 30.0).associateWith { grams(food(1, kcal = it, protein = 10.0)) }
        assertEquals(mapOf(450.0 to 100, 400.0 to 100, 250.0 to 200, 100.0 to 400, 30.0 to 250), byKcal)
    }

    @Test
    fun comboTakesEachFoodOnceAndStopsWhenGoalsAreFilled() {
        val comboGoals = NutritionGoals(calories = 1000, protein = 50, carbs = 100, fat = 30, fiber = 10)
        // Each food in the goals' proportions; 200 g (its band) fills half of every goal
        val foods = (1..3).map { food(it, kcal = 250.0, protein = 12.5, carbs = 25.0, fat = 7.5, fiber = 2.5) }
        val result = FoodSuggester.suggest(foods, DailySummary(), comboGoals)
        assertEquals(3, result.singles.size)
        // Two 200 g portions fill every goal, so the third food stays out of the combo, although
        // it is still a single suggestion.
        assertEquals(listOf(1 to 200, 2 to 200), result.combos.map { it.food.id to it.grams })
    }

    @Test
    fun emptyResultSaysWhy() {
        // Reaching every goal exactly gives ALL_GOALS_MET.
        assertEquals(EmptyReason.ALL_GOALS_MET, FoodSuggester.suggest(listOf(food(1, protein = 20.0)),
            DailySummary(totalCalories = 2000.0, totalProtein = 100.0, totalCarbs = 250.0, totalFat = 70.0, totalFiber = 25.0), goals).emptyReason)
        // Salt eaten equals its 5 g goal and the food contains salt, so the ceiling blocks it.
        assertEquals(EmptyReason.CEILING_REACHED,
            FoodSuggester.suggest(listOf(food(1, protein = 20.0, salt = 1.0)), DailySummary(totalSalt = 5.0), goals).emptyReason)
        // The only food is excluded from suggestions, so no suitable food is left.
        assertEquals(EmptyReason.NO_SUITABLE_FOOD,
            FoodSuggester.suggest(listOf(food(1, protein = 20.0, excluded = true)), DailySummary(), goals).emptyReason)
    }

    @Test
    fun condimentsAreToldByTheirCategoryTags() {
        assertTrue(CondimentCategories.isCondiment(listOf("en:plant-based-foods", "en:hot-sauces")))
        assertTrue(CondimentCategories.isCondiment(listOf("fr:epices", "en:spices")))
        // A bare salt tag counts but en:salted-snacks does not, so the match is not a plain
        // substring test for salt; a null tag list gives false.
        assertTrue(CondimentCategories.isCondiment(listOf("salt")))
        assertFalse(CondimentCategories.isCondiment(listOf("en:salted-snacks", "en:breakfast-cereals")))
        assertFalse(CondimentCategories.isCondiment(null))
    }
}
