/*
 * Room queries for the foods table: lookups by barcode, id, name and name substring, an observable
 * list ordered by name, and sync bookkeeping in which serverId 0 marks a food not yet sent and
 * markSynced records the id the server assigned.
 */
package com.example.nutritrack.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.nutritrack.data.local.entities.FoodEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FoodDao {

    /**
     * REPLACE deletes any row clashing on the id or the unique barcode index and then inserts this
     * one, returning the new row id, so a clash replaces the whole row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(food: FoodEntity): Long

    @Delete
    suspend fun delete(food: FoodEntity)

    @Update
    suspend fun update(food: FoodEntity)

    @Query("SELECT * FROM foods WHERE barcode = :barcode LIMIT 1")
    suspend fun getByBarcode(barcode: String): FoodEntity?

    @Query("SELECT * FROM foods WHERE id = :id LIMIT 1")
    suspend fun getById(id: Int): FoodEntity?

    @Query("SELECT * FROM foods WHERE name LIKE '%' || :query || '%' ORDER BY name LIMIT 30")
    suspend fun search(query: String): List<FoodEntity>

    /**
     * The Flow emits again whenever the foods table changes.
     */
    @Query("SELECT * FROM foods ORDER BY name")
    fun getAllFlow(): Flow<List<FoodEntity>>

    @Query("SELECT * FROM foods WHERE serverId = 0")
    suspend fun getUnsyncedFoods(): List<FoodEntity>

    @Query("SELECT * FROM foods WHERE name IN (:names)")
    suspend fun getByNames(names: List<String>): List<FoodEntity>

    @Query("SELECT * FROM foods WHERE name = :name LIMIT 1")
    suspend fun getByName(name: String): FoodEntity?

    @Query("SELECT * FROM foods WHERE isRecipe = 1 AND recipeId IS NOT NULL")
    suspend fun getRecipeFoods(): List<FoodEntity>

    @Query("UPDATE foods SET serverId = :serverId WHERE id = :localId")
    suspend fun markSynced(localId: Int, serverId: Int)
}
