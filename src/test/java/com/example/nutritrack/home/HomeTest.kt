/*
 * Drives the home screen against the stub server. The init block seeds two of today's logs, one
 * for each of two users. The test then checks that the sync work is enqueued, that switching user
 * reloads the totals against that user's goals, and that stopping the server makes the next reload
 * show the offline text. HomeUpdateTest passes versionCode = 18 to AppTest and expects the update
 * dialog to appear and then go away once it is closed.
 */
package com.example.nutritrack.home

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.work.WorkManager
import com.example.nutritrack.AppTest
import com.example.nutritrack.data.model.MealLogDto
import com.example.nutritrack.sync.SyncWorker
import com.google.gson.Gson
import java.time.LocalDate
import org.junit.Assert.assertTrue
import org.junit.Test

/** Server at version code 17: no update dialog. */
class HomeTest : AppTest() {
    init {
        val today = LocalDate.now().toString()
        // Every test here reads and writes the server's lists while holding the server's own lock.
        synchronized(server) {
            server.logs += Gson().toJsonTree(MealLogDto(1, "Alex", today, "Leib", 100.0, 250.0, 45.0, 9.0, 3.0)).asJsonObject
            server.logs += Gson().toJsonTree(
                MealLogDto(2, "Robin", today, "Kaerahelbed", 120.0, 450.0, 60.0, 15.0, 8.0, 1.5, 10.0, 0.5)
            ).asJsonObject
        }
    }

    @Test
    fun showsSelectedUsersDayAgainstGoalsAndGoesOffline() {
        val workManager = WorkManager.getInstance(context)
        // Both the one-off and the periodic unique work must already be enqueued when the test
        // body starts; get() blocks on the returned future.
        for (name in listOf(SyncWorker.WORK_NAME, SyncWorker.PERIODIC_WORK_NAME))
            assertTrue(name, workManager.getWorkInfosForUniqueWork(name).get().isNotEmpty())

        waitForText("Kalorid: 250,0 / 2000 kcal")
        rule.onNodeWithText("Kasutaja: Alex").assertExists()
        rule.onNodeWithText("Robin").performScrollTo().performClick()
        waitForText("Kasutaja: Robin")
        // The second user's seeded log has 450 kcal, 15 g protein and 0.5 g salt, so these texts
        // show that day's totals against that user's goals.
        waitForText("Kalorid: 450,0 / 1400 kcal")
        rule.onNodeWithText("Valk: 15,0 / 90 g").assertExists()
        rule.onNodeWithText("Sool: 0,5 / 5 g").assertExists()
        rule.onNodeWithText("Uuendus saadaval").assertDoesNotExist()
        rule.onNodeWithText("Ühenduseta", substring = true).assertDoesNotExist()

        // With the server stopped, the reload that comes from selecting a user fails, and the
        // offline text appears.
        server.stop()
        rule.onNodeWithText("Alex").performScrollTo().performClick()
        waitForText("Ühenduseta")
    }
}

class HomeUpdateTest : AppTest(versionCode = 18) {
    @Test
    fun updateDialogShowsUntilClosed() {
        waitForText("Uuendus saadaval")
        rule.onNodeWithText("Sulge").performClick()
        // The dialog is polled until it is gone, rather than asserted at once after the click.
        rule.waitUntil { rule.onAllNodesWithText("Uuendus saadaval").fetchSemanticsNodes().isEmpty() }
    }
}
