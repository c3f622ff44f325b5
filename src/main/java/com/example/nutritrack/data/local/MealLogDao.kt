/*
 * Room access to meal_logs, whose rows are soft-deleted: softDelete sets isDeleted, the per-day
 * and recent-name queries filter those rows out, and the sync queries split rows into uploads
 * (serverId 0) and server-side deletes (serverId above 0).
 */
package com.example.nutritrack.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.example.nutritrack.data.local.entities.MealLogEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MealLogDao {

    @Insert
    suspend fun insert(log: MealLogEntity): Long

    @Delete
    suspend fun delete(log: MealLogEntity)

    @Query("SELECT * FROM meal_logs WHERE user = :user AND date = :date AND isDeleted = 0 ORDER BY createdAt")
    fun getByUserAndDate(user: String, date: String): Flow<List<MealLogEntity>>

    @Query("SELECT * FROM meal_logs WHERE user = :user AND date = :date AND isDeleted = 0 ORDER BY createdAt")
    suspend fun getByUserAndDateOnce(user: String, date: String): List<MealLogEntity>

    /**
     * A row soft-deleted while its serverId is still 0 appears in neither this list nor
     * getPendingDeletes.
     */
    @Query("SELECT * FROM meal_logs WHERE serverId = 0 AND isDeleted = 0")
    suspend fun getUnsyncedLogs(): List<MealLogEntity>

    @Query("SELECT * FROM meal_logs WHERE isDeleted = 1 AND serverId > 0")
    suspend fun getPendingDeletes(): List<MealLogEntity>

    /**
     * One entry per distinct foodName, newest first by the highest row id among its logs; e.g.
     * logs 3 apple, 5 bread, 9 apple give apple, then bread.
     */
    @Query("SELECT foodName FROM meal_logs WHERE user = :user AND isDeleted = 0 GROUP BY foodName ORDER BY MAX(id) DESC LIMIT :limit")
    suspend fun getRecentFoodNames(user: String, limit: Int): List<String>

    @Query("UPDATE meal_logs SET serverId = :serverId WHERE id = :localId")
    suspend fun markSynced(localId: Int, serverId: Int)

    @Query("UPDATE meal_logs SET isDeleted = 1 WHERE id = :id")
    suspend fun softDelete(id: Int)

    @Query("DELETE FROM meal_logs WHERE id = :id")
    suspend fun deleteById(id: Int)

    @Query("DELETE FROM meal_logs WHERE serverId = :serverId")
    suspend fun deleteByServerId(serverId: Int)
}
