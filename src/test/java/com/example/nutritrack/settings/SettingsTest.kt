/*
 * Checks the settings screen's API key, goals and server address. The init stores a key the stub
 * server refuses and gives the server goals for one user, so the app starts offline. Saving the
 * right key clears the offline text at the next user switch. Saved goals reach both the server and
 * DataStore. After a new server address is saved, goals are sent to a second stub server instead.
 */
package com.example.nutritrack.settings

import android.content.Context
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.intPreferencesKey
import com.example.nutritrack.AppTest
import com.example.nutritrack.data.model.GoalsDto
import com.example.nutritrack.stubs.StubServer
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import com.example.nutritrack.util.dataStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class SettingsTest : AppTest(apiKey = "salajane") {
    private val prefs = context.getSharedPreferences("nutritrack_sync", Context.MODE_PRIVATE)

    init {
        // commit() writes synchronously, so the refused key is stored before the test body runs.
        prefs.edit().putString("api_key", "vale").commit()
        synchronized(server) { server.goals["Robin"] = Gson().toJsonTree(GoalsDto(1800, 110, 200, 60, 18, 30, 6)).asJsonObject }
    }

    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Reads the calories goal under the given server's own lock; the result is null if that user
     * has no goals there.
     */
    private fun serverCalories(s: StubServer) = synchronized(s) { s.goals["Robin"]?.get("calories")?.asInt }

    /** The test runs on the main looper: idle it while waiting, so the view models' coroutines go on. */
    private fun waitFor(check: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); check() }

    @Test
    fun keyGoalsAndServerUrlTakeEffect() {
        waitForText("Ühenduseta") // the wrong key is refused
        click("Robin")
        click("Seaded")
        waitForText("Päeva eesmärgid: Robin")
        rule.onNodeWithText("API võti").performTextReplacement("salajane")
        click("Salvesta võti")
        rule.onNodeWithContentDescription("Tagasi").performClick()
        // Switching user triggers a reload that uses the newly saved key.
        click("Alex")
        waitFor { rule.onAllNodesWithText("Ühenduseta", substring = true).fetchSemanticsNodes().isEmpty() }

        click("Robin")
        click("Seaded")
        // The goals form shows the values the server holds for that user.
        waitForText("1800") // the goals the server holds for Robin
        rule.onNodeWithText("Kalorid (kcal)").performTextReplacement("1750")
        click("Salvesta eesmärgid")
        waitFor { serverCalories(server) == 1750 }
        // The saved goal is also kept locally, under a DataStore key for each user.
        assertEquals(1750, runBlocking { context.dataStore.data.first()[intPreferencesKey("goal_calories_Robin")] })

        // This second stub server expects the same key; the finally block stops it even if the
        // wait fails.
        val other = StubServer(17, "1.0", "salajane").apply { start() }
        try {
            rule.onNodeWithText("Serveri aadress").performTextReplacement(other.url())
            click("Salvesta aadress")
            // Saving goals again after the address change sends them to the new server.
            click("Salvesta eesmärgid")
            waitFor { serverCalories(other) == 1750 }
        } finally {
            other.stop()
        }
    }
}
