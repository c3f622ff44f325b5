package com.example.nutritrack.sync

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.example.nutritrack.data.repository.FoodRepository
import com.example.nutritrack.data.repository.MealLogRepository
import com.example.nutritrack.data.repository.RecipeRepository
import com.example.nutritrack.util.UserPreferences
import dagger.hilt.android.EntryPointAccessors
import java.time.LocalDate

/**
 * Taustal töötav sünkroniseerimine (WorkManager): saadab lokaalsed muudatused
 * serverisse ja tõmbab seejärel serveri seisundi alla.
 */
class SyncWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    // WorkManager loob workeri ise, seega sõltuvused tuuakse Hilti EntryPointi kaudu.
    @dagger.hilt.EntryPoint
    @dagger.hilt.InstallIn(dagger.hilt.components.SingletonComponent::class)
    interface SyncEntryPoint {
        fun mealLogRepository(): MealLogRepository
        fun foodRepository(): FoodRepository
        fun recipeRepository(): RecipeRepository
    }

    private val mealLogRepository: MealLogRepository by lazy {
        EntryPointAccessors
            .fromApplication(applicationContext, SyncEntryPoint::class.java)
            .mealLogRepository()
    }
    private val foodRepository: FoodRepository by lazy {
        EntryPointAccessors
            .fromApplication(applicationContext, SyncEntryPoint::class.java)
            .foodRepository()
    }
    private val recipeRepository: RecipeRepository by lazy {
        EntryPointAccessors
            .fromApplication(applicationContext, SyncEntryPoint::class.java)
            .recipeRepository()
    }

    override suspend fun doWork(): Result {
        // Esmalt lokaalsed muudatused üles, seejärel serveri seisund alla.
        try {
            // The date is taken once so every user is refreshed for the same day, even if the loop
            // runs past midnight.
            val today = LocalDate.now().toString()

            mealLogRepository.syncPendingUploads()
            mealLogRepository.syncPendingDeletes()
            foodRepository.syncPendingUploads()

            // Kuni retseptide tervendamine pole õnnestunud, saadetakse retseptid jõuga;
            // pärast õnnestumist jäetakse lipp meelde.
            val syncPrefs = applicationContext.getSharedPreferences("nutritrack_sync", Context.MODE_PRIVATE)
            // Forced sending continues on every run until one run reports server success; a false
            // result leaves the flag unset, so the next run forces again.
            val healed = syncPrefs.getBoolean("retseptid_tervendatud_v13", false)
            val serverOk = recipeRepository.syncRecipesToServer(!healed)
            // The flag is written only on that first success, so later runs send recipes without
            // forcing.
            if (!healed && serverOk) {
                syncPrefs.edit().putBoolean("retseptid_tervendatud_v13", true).apply()
            }
            var pulled = true
            for (user in UserPreferences.USERS) {
                if (!mealLogRepository.refreshFromServer(user, today)) pulled = false
            }
            foodRepository.refreshFromServer()
            recipeRepository.refreshRecipesFromServer()

            // The repositories catch their own network errors and only report them as false, so a
            // failed recipe push or log pull asks for a retry here.
            return if (serverOk && pulled) Result.success() else Result.retry()
        } catch (e: Exception) {
            Log.w("SyncWorker", "Taustasünk ebaõnnestus, proovin uuesti", e)
            // Any exception, at any step, asks WorkManager to retry, and the retry starts again
            // from the first upload, so earlier steps may run more than once.
            return Result.retry()
        }
    }

    companion object {
        const val WORK_NAME = "nutritrack_sync"
        const val PERIODIC_WORK_NAME = "nutritrack_sync_periodic"
    }
}
