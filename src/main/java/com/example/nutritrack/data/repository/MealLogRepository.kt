package com.example.nutritrack.data.repository

import android.util.Log
import com.example.nutritrack.data.local.MealLogDao
import com.example.nutritrack.data.local.entities.toEntity
import com.example.nutritrack.data.local.entities.toMealLog
import com.example.nutritrack.data.model.MealLog
import com.example.nutritrack.data.model.MealLogDto
import com.example.nutritrack.data.model.toMealLog
import com.example.nutritrack.data.remote.NutriTrackApiService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Logiliste repositoorium – võrgu-esimene kirjutamine koos kohaliku säiluga.
 *
 * - Lugemine käib kohalikust andmebaasist, mida [refreshFromServer] serveri andmetega ühtlustab.
 * - Lisamisel sisestatakse rida kõigepealt lokaalselt ja seejärel proovitakse see kohe
 *   serverisse üles laadida; õnnestumisel saab rida serveri id ja märgitakse
 *   sünkroniseerituks. Kui server on kättesaamatu, jääb rida ootele ja selle laadib
 *   hiljem üles [syncPendingUploads].
 */
@Singleton
class MealLogRepository @Inject constructor(
    private val mealLogDao: MealLogDao,
    private val apiService: NutriTrackApiService,
) {

    companion object {
        private const val TAG = "MealLogRepository"
    }

    fun getLogsFlow(user: String, date: String): Flow<List<MealLog>> {
        return mealLogDao.getByUserAndDate(user, date).map { entities ->
            entities.map { it.toMealLog() }
        }
    }

    /**
     * Ühtlustab selle kasutaja/kuupäeva lokaalsed logid serveri omadega.
     * Tagastab true õnnestumisel ja false vea korral.
     */
    suspend fun refreshFromServer(user: String, date: String): Boolean {
        return try {
            val serverLogs = apiService.getLogs(user, date) // List<MealLogDto>
            val serverIds = serverLogs.map { it.id }.toSet()
            // Lokaalsetel sünkroniseerimata ridadel on serverId == 0
            val localRows = mealLogDao.getByUserAndDateOnce(user, date)
            // Logs deleted here whose server delete is still pending keep their server entry linked,
            // so a pull does not bring them back.
            val localServerIds = (localRows + mealLogDao.getPendingDeletes()).map { it.serverId }.toSet()
            // Ootel read (serverId == 0) rühmitatakse võtme (nimi, kogus, kuupäev) järgi, et neid serveri kirjetega siduda.
            val pendingByKey = localRows
                .filter { it.serverId == 0 }
                .groupBy { Triple(it.foodName, it.amountGrams, it.date) }
                .mapValues { it.value.toMutableList() }

            for (dto in serverLogs) {
                // Server rows already linked to a local row need no insert or linking.
                if (dto.id in localServerIds) continue
                // Each server entry claims at most one pending row, so two identical server
                // entries link two identical pending rows instead of one.
                val pending = pendingByKey[Triple(dto.foodName, dto.amountGrams, dto.date)]
                    ?.removeFirstOrNull()
                if (pending != null) {
                    // Ootel rida on serveris juba olemas: seo see serveri id-ga, et ei tekiks duplikaati.
                    mealLogDao.markSynced(pending.id, dto.id)
                } else {
                    mealLogDao.insert(dto.toMealLog().copy(id = 0).toEntity(dto.id))
                }
            }

            // This return skips the deletion pass, so an empty server list never clears local
            // data. It also returns true when both lists are empty.
            if (serverLogs.isEmpty() && localRows.isNotEmpty()) {
                // Tühja serverivastuse korral lokaalseid ridu ei kustutata.
                return true
            }

            // Kustuta sünkroniseeritud read, mida serveris enam pole; ootel ridu ei puututa.
            for (row in localRows) {
                // Only rows with a server id are removed, so pending rows (serverId 0) survive.
                // The rows linked earlier in this call still have serverId 0 in the localRows
                // snapshot, so they are kept too.
                if (row.serverId > 0 && row.serverId !in serverIds) {
                    mealLogDao.deleteByServerId(row.serverId)
                }
            }
            true
        } catch (e: Exception) {
            // Any failure returns false, but inserts and links made before the failure stay in
            // place.
            Log.w(TAG, "Logide serverisünk ebaõnnestus", e)
            false
        }
    }

    /**
     * Lisab logi: sisestab rea lokaalselt ja proovib selle kohe serverisse üles laadida.
     * Kui üleslaadimine ebaõnnestub, jääb rida ootele.
     *
     * Tagastab logi kohaliku id-ga.
     */
    suspend fun addLog(log: MealLog): MealLog {
        // The row is inserted before the network call, so the log is kept locally even if the
        // upload fails.
        val localId = mealLogDao.insert(log.toEntity(serverId = 0)).toInt()
        return try {
            val saved = apiService.createLog(
                MealLogDto(
                    user = log.user,
                    date = log.date,
                    foodName = log.foodName,
                    amountGrams = log.amountGrams,
                    calories = log.calories,
                    carbs = log.carbs,
                    protein = log.protein,
                    fat = log.fat,
                    saturatedFat = log.saturatedFat,
                    fiber = log.fiber,
                    salt = log.salt,
                )
            )
            // Seo kohalik rida serveri antud id-ga.
            mealLogDao.markSynced(localId, saved.id)
            log.copy(id = localId)
        } catch (e: Exception) {
            Log.w(TAG, "Logikirje üleslaadimine ebaõnnestus, jääb ootele", e)
            // Both paths return the same local id, so the caller cannot tell whether the upload
            // succeeded.
            log.copy(id = localId)
        }
    }

    /**
     * Kustutab logi. Serverisse sünkroniseerimata rida kustutatakse kohe; sünkroniseeritud
     * rida märgitakse kustutatuks ja kustutatakse serverist. Kui see ebaõnnestub, jääb rida
     * ootele ja selle kustutab hiljem [syncPendingDeletes].
     */
    suspend fun deleteLog(log: MealLog) {
        val existing = mealLogDao.getByUserAndDateOnce(log.user, log.date)
            .firstOrNull { it.id == log.id }
        // Rows the server never received, and ids with no local row, are removed locally without a
        // server call.
        if (existing == null || existing.serverId == 0) {
            mealLogDao.deleteById(log.id)
            return
        }
        // The row is marked before the server call, so a failed call leaves it for
        // syncPendingDeletes to retry.
        mealLogDao.softDelete(log.id)
        try {
            apiService.deleteLog(existing.serverId)
            // The local row is removed only after the server confirms the delete.
            mealLogDao.deleteById(log.id)
        } catch (e: Exception) {
            Log.w(TAG, "Logikirje serverist kustutamine ebaõnnestus, jääb ootele", e)
        }
    }

    /** Laadib kõik sünkroniseerimata logid serverisse üles. */
    suspend fun syncPendingUploads() {
        val pending = mealLogDao.getUnsyncedLogs()
        for (entity in pending) {
            // Each row is tried on its own. A failure leaves that row unsynced for the next run
            // and does not stop the rest.
            try {
                val saved = apiService.createLog(
                    MealLogDto(
                        user = entity.user,
                        date = entity.date,
                        foodName = entity.foodName,
                        amountGrams = entity.amountGrams,
                        calories = entity.calories,
                        carbs = entity.carbs,
                        protein = entity.protein,
                        fat = entity.fat,
                        saturatedFat = entity.saturatedFat,
                        fiber = entity.fiber,
                        salt = entity.salt,
                    )
                )
                mealLogDao.markSynced(entity.id, saved.id)
            } catch (e: Exception) {
                Log.w(TAG, "Ootel logikirje üleslaadimine ebaõnnestus", e)
            }
        }
    }

    /** Kustutab serverist kõik kustutamiseks märgitud logid. */
    suspend fun syncPendingDeletes() {
        val pending = mealLogDao.getPendingDeletes()
        for (entity in pending) {
            try {
                // The row is kept locally until the server delete succeeds, so a failed delete is
                // retried on a later run.
                apiService.deleteLog(entity.serverId)
                mealLogDao.deleteById(entity.id)
            } catch (e: Exception) {
                Log.w(TAG, "Ootel logikirje kustutamine ebaõnnestus", e)
            }
        }
    }

    suspend fun getRecentFoodNames(user: String, limit: Int = 15): List<String> {
        return mealLogDao.getRecentFoodNames(user, limit)
    }
}
