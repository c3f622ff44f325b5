/*
 * Checks food search and logging. The stub server holds one food and the local database holds
 * another, and the search screen must find each. The server food must be cached only once. The
 * loading bar must also clear when a query is shortened while Room's query threads are blocked.
 * Picking a local food opens the amount form, whose save button stays disabled until a positive
 * amount is typed. Saving logs today's scaled values both locally and on the server.
 */
package com.example.nutritrack.search

import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.nutritrack.AppTest
import com.example.nutritrack.data.model.Food
import com.example.nutritrack.sync.SyncWorker
import com.google.gson.JsonParser
import dagger.hilt.android.EntryPointAccessors
import java.time.Duration
import java.time.LocalDate
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Search (server, then local) and log grams of a food for today. */
class SearchAndLogTest : AppTest() {

    @Test
    fun searchFindsServerAndLocalFoodAndLogsScaledValues() {
        val repos = EntryPointAccessors.fromApplication(context, SyncWorker.SyncEntryPoint::class.java)
        // The server's id is the one Tatar gets locally: caching Kinoa must not replace Tatar.
        synchronized(server) {
            server.foods.add(JsonParser.parseString("""{"id":1,"name":"Kinoa","calories_per_100g":368,
                "carbs_per_100g":64,"protein_per_100g":14,"fat_per_100g":6}""").asJsonObject)
        }
        runBlocking {
            repos.foodRepository().saveFood(Food(name = "Tatar", caloriesPer100g = 340.0, carbsPer100g = 70.0,
                proteinPer100g = 13.0, fatPer100g = 3.0, fiberPer100g = 10.0))
        }
        // One matcher is reused for whichever editable field is on screen; each onNode call needs
        // it to match a single node.
        val field = hasSetTextAction()

        rule.onNodeWithText("Otsi toitu").performClick()
        // A query shortened below two characters while its search still waits for the database ends the loading bar.
        val loading = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)
        val databaseFree = CountDownLatch(1)
        // Each task blocks on the latch, so while the latch is closed these four tasks hold
        // threads of the IO executor and database queries wait.
        repeat(4) { ArchTaskExecutor.getIOThreadExecutor().execute { databaseFree.await() } } // Room's query threads
        // countDown in finally frees those threads even if a step inside fails, so later queries
        // are not left stuck.
        try {
            rule.onNode(field).performTextInput("Kino")
            // With the queries stalled, the loading bar stays up for "Kino".
            rule.waitUntil(10_000) { rule.onAllNodes(loading).fetchSemanticsNodes().isNotEmpty() }
            rule.onNode(field).performTextReplacement("K")
            // Robolectric advances the main looper's clock by one second, so the debounce fires
            // for the one-letter query.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the debounce
        } finally {
            databaseFree.countDown()
        }
        // The loading bar must clear for the shortened query.
        rule.waitUntil(10_000) { rule.onAllNodes(loading).fetchSemanticsNodes().isEmpty() }
        rule.onNode(field).performTextReplacement("Kino")
        waitForText("Kinoa")
        // Exactly one local row named Kinoa after the search shows the server result was cached
        // once.
        assertEquals(1, runBlocking { repos.foodRepository().getFoodsByNames(listOf("Kinoa")) }.size)

        rule.onNode(field).performTextClearance()
        rule.onNode(field).performTextInput("tat")
        waitForText("Tatar")
        rule.onNodeWithText("Tatar").performClick()

        val save = rule.onNodeWithText("Lisa päevikusse")
        waitForText("100 g kohta")
        // An empty amount and "0" both keep save disabled; "150" enables it.
        save.assertIsNotEnabled()
        rule.onNode(field).performTextInput("0")
        save.assertIsNotEnabled()
        rule.onNode(field).performTextClearance()
        rule.onNode(field).performTextInput("150")
        save.assertIsEnabled().performScrollTo().performClick()

        val today = LocalDate.now().toString()
        rule.waitUntil(10_000) {
            // Waits for the form to close and the log to reach the server before reading either
            // side.
            rule.onAllNodesWithText("Lisa päevikusse").fetchSemanticsNodes().isEmpty() &&
                synchronized(server) { server.logs.isNotEmpty() }
        }
        val local = runBlocking { repos.mealLogRepository().getLogsFlow("Alex", today).first() }.single()
        // 150 g of a food with 340 kcal, 70 g carbs, 13 g protein and 10 g fiber per 100 g is
        // ×1.5, giving 510, 105, 19.5 and 15.
        assertEquals(listOf("Tatar", 150.0, 510.0, 105.0, 19.5, 15.0),
            listOf(local.foodName, local.amountGrams, local.calories, local.carbs, local.protein, local.fiber))
        val sent = synchronized(server) { server.logs.single() }
        assertEquals(listOf("Alex", today, "Tatar", 150.0, 510.0, 19.5),
            listOf(sent["user"].asString, sent["date"].asString, sent["food_name"].asString,
                sent["amount_grams"].asDouble, sent["calories"].asDouble, sent["protein"].asDouble))
    }
}
