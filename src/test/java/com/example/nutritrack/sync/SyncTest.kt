/*
 * Tests SyncWorker and the repositories' sync steps against the stub server. The server is taken
 * "down" by pointing server_url at a closed port and brought back by restoring the stub's URL,
 * both in the preferences the sync uses. Work done while the server is down must stay pending
 * locally. A second API client built from AppModule stands in for another device writing to the
 * same server. The worker is run directly through TestListenableWorkerBuilder so its Result can be
 * checked.
 */
package com.example.nutritrack.sync

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import com.example.nutritrack.AppTest
import com.example.nutritrack.data.model.Food
import com.example.nutritrack.data.model.FoodDto
import com.example.nutritrack.data.model.MealLog
import com.example.nutritrack.data.model.MealLogDto
import com.example.nutritrack.data.model.NutritionPer100g
import com.example.nutritrack.data.repository.RecipeIngredientInput
import com.example.nutritrack.di.AppModule
import com.google.gson.JsonObject
import dagger.hilt.android.EntryPointAccessors
import java.net.ServerSocket
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SyncTest : AppTest() {
    private val repos = EntryPointAccessors.fromApplication(context, SyncWorker.SyncEntryPoint::class.java)
    private val logs = repos.mealLogRepository()
    private val foods = repos.foodRepository()
    private val prefs = context.getSharedPreferences("nutritrack_sync", Context.MODE_PRIVATE)
    private val today = LocalDate.now().toString()

    /** Another device: the app's own API client against the same server. */
    private val otherDevice = AppModule.run { provideApiService(provideServerRetrofit(provideServerOkHttpClient(context))) }

    private fun log(name: String, user: String = "Alex") =
        MealLog(user = user, date = today, foodName = name, amountGrams = 100.0, calories = 80.0, carbs = 10.0, protein = 5.0, fat = 2.0)

    private fun MealLog.toDto() = MealLogDto(user = user, date = date, foodName = foodName, amountGrams = amountGrams, calories = calories, carbs = carbs, protein = protein, fat = fat)

    private fun food(name: String) = Food(name = name, caloriesPer100g = 250.0, carbsPer100g = 48.0, proteinPer100g = 8.0, fatPer100g = 2.0)

    /** "Down": server_url points at a closed local port. */
    private fun serverDown() = prefs.edit().putString("server_url", ServerSocket(0).use { "http://127.0.0.1:${it.localPort}/" }).commit()

    /**
     * doWork is called directly, with no WorkManager scheduling.
     */
    private suspend fun worker() = TestListenableWorkerBuilder<SyncWorker>(context).build().doWork()

    private fun serverUp() = prefs.edit().putString("server_url", server.url()).commit()

    /**
     * Food names of a user's day, taken from the first flow emission.
     */
    private suspend fun shown(user: String = "Alex") = logs.getLogsFlow(user, today).first().map { it.foodName }

    /**
     * Reads one string field from each server object while holding the server lock.
     */
    private fun onServer(list: List<JsonObject>, field: String = "food_name") = synchronized(server) { list.map { it[field].asString } }

    @Test
    fun workerPushesWhatWasMadeOfflineAndPullsTheServerState() = runBlocking {
        // This log is added while the server is up, so it is on the server before the outage.
        val synced = logs.addLog(log("Kohupiim"))
        // The recipe below needs this ingredient's local id.
        val ingredient = foods.run { saveFoodWithSync(food("Kaerahelbed")); getFoodsByNames(listOf("Kaerahelbed")).single() }
        serverDown()
        logs.addLog(log("Õun"))
        foods.saveFoodWithSync(food("Leib"))
        logs.deleteLog(synced)
        repos.recipeRepository().saveRecipe("Puder", 300.0, listOf(RecipeIngredientInput(ingredient.id, 50.0)),
            NutritionPer100g(60.0, 10.0, 2.0, 1.0, 0.2, 1.5, 0.1))
        // With the server down, the worker asks for a retry.
        assertEquals(Result.retry(), worker())
        val db = AppModule.provideDatabase(context)
        // All the offline work is still pending: the new log, the delete of the synced log, and
        // the new food and recipe.
        assertEquals(listOf("Õun"), db.mealLogDao().getUnsyncedLogs().map { it.foodName })
        assertEquals(listOf("Kohupiim"), db.mealLogDao().getPendingDeletes().map { it.foodName })
        assertEquals(setOf("Leib", "Puder"), db.foodDao().getUnsyncedFoods().map { it.name }.toSet())
        // The server still holds the log that was deleted locally.
        assertEquals(listOf("Kohupiim"), onServer(server.logs))

        serverUp()
        otherDevice.createLog(log("Banaan", "Robin").toDto())
        otherDevice.createFood(FoodDto(name = "Juust", caloriesPer100g = 350.0, carbsPer100g = 0.0, proteinPer100g = 25.0, fatPer100g = 28.0))
        // This run pushes the pending work and pulls the other device's log and food.
        assertEquals(Result.success(), worker())

        assertEquals(setOf("Banaan", "Õun"), onServer(server.logs).toSet())
        // Sorted because the server's order is not what is checked; the recipe is pushed as a food
        // too.
        assertEquals(listOf("Juust", "Kaerahelbed", "Leib", "Puder"), onServer(server.foods, "name").sorted())
        assertEquals(listOf("Puder"), onServer(server.recipes, "name"))
        // A successful run sets this boolean preference.
        assertTrue(prefs.getBoolean("retseptid_tervendatud_v13", false))
        assertTrue(db.mealLogDao().getUnsyncedLogs().isEmpty() && db.mealLogDao().getPendingDeletes().isEmpty())
        assertTrue(db.foodDao().getUnsyncedFoods().isEmpty())
        // The pull brings in the other device's log for its own user and leaves the first user's
        // day unchanged.
        assertEquals(listOf("Õun"), shown())
        assertEquals(listOf("Banaan"), shown("Robin"))
        assertEquals(listOf("Juust", "Kaerahelbed", "Leib", "Puder"), foods.getAllFoodsFlow().first().map { it.name })
        // The database handle from provideDatabase is closed at the end of the test.
        db.close()
    }

    /** A pending log the server already holds is linked to it, not uploaded again; an empty server list clears nothing. */
    @Test
    fun pullLinksPendingLogsAndKeepsRowsOnEmptyServerList() = runBlocking {
        serverDown()
        logs.addLog(log("Õun"))
        serverUp()
        otherDevice.createLog(log("Õun").toDto())
        // refreshFromServer returns true when the pull succeeds.
        assertTrue(logs.refreshFromServer("Alex", today))
        logs.syncPendingUploads()
        // One entry locally and one on the server: the pending row was matched to the server's
        // copy instead of being uploaded again.
        assertEquals(listOf("Õun"), shown())
        assertEquals(listOf("Õun"), onServer(server.logs))

        synchronized(server) { server.logs.clear() }
        // An empty server list still counts as a successful pull and deletes no local row.
        assertTrue(logs.refreshFromServer("Alex", today))
        assertEquals(listOf("Õun"), shown())
    }

    /** A delete the server missed stays pending through a pull and is sent by the next sync. */
    @Test
    fun failedDeleteIsKeptForLater() = runBlocking {
        val synced = logs.addLog(log("Kohupiim"))
        serverDown()
        logs.deleteLog(synced)
        serverUp()
        // The pull keeps the pending delete, so the row stays hidden locally while the server
        // still has it.
        assertTrue(logs.refreshFromServer("Alex", today))
        assertEquals(emptyList<String>(), shown())
        assertEquals(listOf("Kohupiim"), onServer(server.logs))
        // Only this call sends the pending delete to the server.
        logs.syncPendingDeletes()
        assertEquals(emptyList<String>(), onServer(server.logs))
    }
}
