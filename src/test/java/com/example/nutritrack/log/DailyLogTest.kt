/*
 * Exercises the daily log screen through the meal log repository taken from the Hilt entry point.
 * Three logs are added directly: two for today and one for yesterday. The test checks today's list
 * and totals, steps back a day and returns, deletes an entry and undoes the delete, and then edits
 * an amount. Each wait checks the UI, the stub server and the local Room rows together, so both
 * the local change and its push must finish before the test moves on.
 */
package com.example.nutritrack.log

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.example.nutritrack.AppTest
import com.example.nutritrack.data.model.MealLog
import com.example.nutritrack.sync.SyncWorker
import dagger.hilt.android.EntryPointAccessors
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** A day's entries and totals, day navigation, delete with undo, change amount. */
class DailyLogTest : AppTest() {
    private val logs = EntryPointAccessors.fromApplication(context, SyncWorker.SyncEntryPoint::class.java)
        .mealLogRepository()
    private val today = LocalDate.now().toString()

    /**
     * Takes only the first emission of the repository's flow for today, so each call gives a fresh
     * snapshot rather than a subscription.
     */
    private fun local() = runBlocking { logs.getLogsFlow("Alex", today).first() }
    /**
     * Counts server logs by food_name while holding the server lock; a count of 0 shows a delete
     * reached the server and 1 shows the undo restored it.
     */
    private fun onServer(name: String) = synchronized(server) { server.logs.count { it["food_name"].asString == name } }
    // Reading the UI also lets the main looper run the app's coroutines.
    private fun gone(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    @Test
    fun showsDayNavigatesDeletesUndoesAndScales() {
        runBlocking {
            logs.addLog(MealLog(user = "Alex", date = today, foodName = "Kaerapuder", amountGrams = 200.0,
                calories = 300.0, carbs = 50.0, protein = 10.0, fat = 6.0, saturatedFat = 1.0, fiber = 8.0))
            logs.addLog(MealLog(user = "Alex", date = today, foodName = "Õun", amountGrams = 150.0,
                calories = 78.0, carbs = 21.0, protein = 0.4, fat = 0.2, fiber = 3.6))
            logs.addLog(MealLog(user = "Alex", date = LocalDate.now().minusDays(1).toString(), foodName = "Pasta",
                amountGrams = 100.0, calories = 350.0, carbs = 70.0, protein = 12.0, fat = 2.0))
        }
        rule.onNodeWithText("Päevik").performClick()
        waitForText("Kaerapuder")
        waitForText("Õun")
        // Today's totals: 300 + 78 = 378 kcal, protein 10 + 0.4 = 10.4 g, carbs 50 + 21 = 71 g;
        // yesterday's entry is not counted.
        waitForText("Kokku: 378,0 kcal")
        waitForText("Valk 10,4 g · Süsivesikud 71,0 g")
        // Saturated fat comes only from the first entry (1.0 g), and fiber is 8 + 3.6 = 11.6 g.
        waitForText("Küllastunud rasv 1,0 g · Kiudained 11,6 g")
        assertTrue(gone("Pasta"))

        // Stepping back one day shows only the previous day's entry.
        rule.onNodeWithContentDescription("Eelmine päev").performClick()
        waitForText("Pasta")
        waitForText("Eile")
        assertTrue(gone("Kaerapuder"))
        rule.onNodeWithText("Tänasele").performClick()
        waitForText("Kaerapuder")

        rule.onNodeWithText("Õun").performTouchInput { longClick() }
        rule.onNodeWithText("Kustuta").performClick()
        // The row must be gone from the screen, from the server and from the local day before undo
        // is tried; the 10 s limit allows time for the push.
        rule.waitUntil(10_000) { gone("Õun") && onServer("Õun") == 0 && local().size == 1 }
        rule.onNodeWithText("Võta tagasi").performClick()
        rule.waitUntil(10_000) { !gone("Õun") && onServer("Õun") == 1 && local().size == 2 }

        rule.onNodeWithText("Kaerapuder").performTouchInput { longClick() }
        rule.onNodeWithText("Muuda").performClick()
        // The amount dialog must hold the only editable field, because onNode fails when more than
        // one node matches.
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("50")
        rule.onNodeWithText("Salvesta").performClick()
        rule.waitUntil(10_000) { gone("Muuda kogust") && local().any { it.amountGrams == 50.0 } && onServer("Kaerapuder") == 1 }
        val scaled = local().single { it.foodName == "Kaerapuder" }
        // Changing 200 g to 50 g scales every value by 0.25: 300 → 75 kcal, carbs 50 → 12.5,
        // protein 10 → 2.5, fat 6 → 1.5, saturated fat 1 → 0.25, fiber 8 → 2.
        assertEquals(listOf(50.0, 75.0, 12.5, 2.5, 1.5, 0.25, 2.0),
            listOf(scaled.amountGrams, scaled.calories, scaled.carbs, scaled.protein, scaled.fat,
                scaled.saturatedFat, scaled.fiber))
        // The new day total is 75 + 78 = 153 kcal.
        waitForText("Kokku: 153,0 kcal")
    }
}
