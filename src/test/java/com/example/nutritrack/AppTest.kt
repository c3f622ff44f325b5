package com.example.nutritrack

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.example.nutritrack.stubs.StubServer
import com.example.nutritrack.util.dataStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Base of the tests that run the app as Android starts it: a stand-in server on its own port, with server_url and the
 * Open Food Facts setting pointed at it before MainActivity launches.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest(apiKey: String? = null, versionCode: Int = 17) {
    val context: Context = ApplicationProvider.getApplicationContext()
    val server = StubServer(versionCode, "1.0", apiKey, null).also {
        // The DataStore outlives a test's application; start from no selected user and no stored goals.
        runBlocking { context.dataStore.edit { prefs -> prefs.clear() } }
        it.start()
        context.getSharedPreferences("nutritrack_sync", Context.MODE_PRIVATE).edit()
            .putString("server_url", it.url()).commit()
        System.setProperty("openfoodfacts.url", it.url())
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun stopServer() = server.stop()

    /** Waits until [text] is shown (substring match). */
    fun waitForText(text: String, timeoutMs: Long = 10_000) = rule.waitUntil(timeoutMs) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
}
