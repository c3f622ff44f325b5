/*
 * Runs the suggestions screen end to end. Foods are saved with sync and a large meal is logged for
 * today. The test checks which portions are suggested. It then checks that logging the first
 * suggestion fills some goals and drops those foods. Excluding a food must remove it from the
 * screen and mark it in the database. Finally, meeting every goal must show its message.
 */
package com.example.nutritrack.suggestions

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.example.nutritrack.AppTest
import com.example.nutritrack.data.model.Food
import com.example.nutritrack.data.model.MealLog
import com.example.nutritrack.sync.SyncWorker
import dagger.hilt.android.EntryPointAccessors
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class SuggestionsTest : AppTest() {
    private val repos = EntryPointAccessors.fromApplication(context, SyncWorker.SyncEntryPoint::class.java)
    private val today = LocalDate.now().toString()

    /**
     * Logs a 100 g entry for today; saturated fat (10 g) and salt (2 g) are the same for every
     * call.
     */
    private fun log(name: String, kcal: Double, carbs: Double, protein: Double, fat: Double, fiber: Double) = runBlocking {
        repos.mealLogRepository().addLog(MealLog(user = "Alex", date = today, foodName = name, amountGrams = 100.0,
            calories = kcal, carbs = carbs, protein = protein, fat = fat, saturatedFat = 10.0, fiber = fiber, salt = 2.0))
    }

    private fun waitGone(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }

    @Test
    fun suggestionsFillTodaysGapsAndCanBeLoggedOrExcluded() {
        runBlocking {
            listOf(
                Food(name = "Kaerahelbed", caloriesPer100g = 370.0, carbsPer100g = 60.0, proteinPer100g = 13.0, fatPer100g = 7.0, saturatedFatPer100g = 1.3, fiberPer100g = 10.0),
                Food(name = "Õun", caloriesPer100g = 52.0, carbsPer100g = 14.0, proteinPer100g = 0.3, fatPer100g = 0.2, fiberPer100g = 2.4),
                Food(name = "Kanafilee", caloriesPer100g = 110.0, carbsPer100g = 0.0, proteinPer100g = 23.0, fatPer100g = 1.5, saturatedFatPer100g = 0.4, saltPer100g = 0.2),
                Food(name = "Oliiviõli", caloriesPer100g = 884.0, carbsPer100g = 0.0, proteinPer100g = 0.0, fatPer100g = 100.0, saturatedFatPer100g = 14.0)
            ).forEach { repos.foodRepository().saveFoodWithSync(it) }
        }
        // Left today (Alex's goals 2000 kcal, 250 g carbs, 100 g protein, 70 g fat, 25 g fiber): 300, 30, 40, 10, 5
        log("Hommikusöök", 1700.0, 220.0, 60.0, 60.0, 20.0)
        rule.onNodeWithText("Soovitused").performClick()
        // 60 g of oats gives 36 g carbs and 6 g fiber, which covers the 30 g carbs and 5 g fiber
        // still left.
        waitForText("Kaerahelbed, 60 g")
        rule.onNodeWithText("Õun, 250 g").assertExists()
        rule.onNodeWithText("Kanafilee, 195 g").assertExists()
        // The oil must not appear in any suggestion text.
        assertEquals(0, rule.onAllNodesWithText("Oliiviõli", substring = true).fetchSemanticsNodes().size)

        // The best one comes first; once logged, carbs and fiber are filled, so oats and apple drop out
        rule.onAllNodesWithText("Lisa päevikusse")[0].performScrollTo().performClick()
        // Protein is still short after the oats (40 − 7.8 = 32.2 g), so the chicken stays, with a
        // new portion.
        waitForText("Kanafilee, 160 g")
        waitGone("Kaerahelbed, 60 g")
        assertEquals(0, rule.onAllNodesWithText("Õun, 250 g").fetchSemanticsNodes().size)
        val logged = runBlocking { repos.mealLogRepository().getLogsFlow("Alex", today).first() }.single { it.foodName == "Kaerahelbed" }
        // 370 kcal per 100 g × 0.6 = 222 kcal.
        assertEquals(60.0 to 222.0, logged.amountGrams to logged.calories)

        waitGone("lisatud päevikusse", substring = true) // the snackbar would cover the button
        rule.onNodeWithText("Ära soovita").performScrollTo().performClick()
        waitGone("Kanafilee, 160 g")
        waitForText("Andmebaasis pole toitu")
        // Excluding a food is stored on its row as excludeFromSuggestions.
        assertEquals(true, runBlocking { repos.foodRepository().getAllFoodsFlow().first() }.single { it.name == "Kanafilee" }.excludeFromSuggestions)

        // Totals then reach 2122 kcal, 266 g carbs, 107.8 g protein, 74.2 g fat and 36 g fiber,
        // each at or over its goal.
        log("Õhtusöök", 200.0, 10.0, 40.0, 10.0, 10.0)
        waitForText("Kõik tänased eesmärgid on täidetud")
    }
}
