/*
 * Looks foods up in the local DAO first, then on the NutriTrack server, then on OpenFoodFacts, and
 * caches what it finds as local rows. Writes go to the local store first and are then sent to the
 * server on a best-effort basis. New uploads are inserted with serverId 0 and only passed to
 * markSynced once createFood succeeds, so syncPendingUploads can retry them later.
 * refreshFromServer merges the server list into local rows, matching by barcode or by name.
 * Network errors are logged and swallowed, so callers get null, an empty list or just the local
 * write.
 */
package com.example.nutritrack.data.repository

import android.util.Log
import com.example.nutritrack.data.local.FoodDao
import com.example.nutritrack.data.local.entities.toEntity
import com.example.nutritrack.data.local.entities.toFood
import com.example.nutritrack.data.model.Food
import com.example.nutritrack.data.model.toDto
import com.example.nutritrack.data.model.toFood
import com.example.nutritrack.data.remote.NutriTrackApiService
import com.example.nutritrack.data.remote.OpenFoodFactsService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import retrofit2.HttpException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FoodRepository @Inject constructor(
    private val foodDao: FoodDao,
    private val apiService: NutriTrackApiService,
    private val openFoodFactsService: OpenFoodFactsService
) {

    /**
     * This is cache-first: a local hit returns without any network call.
     */
    suspend fun getFoodByBarcode(barcode: String): Food? {
        foodDao.getByBarcode(barcode)?.let { return it.toFood() }
        return fetchAndCacheFromNetwork(barcode)
    }

    suspend fun getFoodByBarcodeLocalOnly(barcode: String): Food? =
        foodDao.getByBarcode(barcode)?.toFood()

    /**
     * This returns null when the barcode is already stored, so it yields only newly fetched foods.
     * A null therefore means either "already local" or "found nowhere".
     */
    suspend fun getFoodByBarcodeServerOnly(barcode: String): Food? {
        if (foodDao.getByBarcode(barcode) != null) return null
        return fetchAndCacheFromNetwork(barcode)
    }

    /**
     * Any HttpException other than a 404 returns null at once, without trying OpenFoodFacts. Other
     * exceptions, such as I/O failures, are logged and fall through to OpenFoodFacts.
     */
    private suspend fun fetchAndCacheFromNetwork(barcode: String): Food? {
        try {
            val dto = apiService.getFoodByBarcode(barcode)
            val food = dto.toFood()
            // Stored under a new local id: the server's id may belong to another local food.
            foodDao.insert(food.copy(id = 0).toEntity())
            // The returned Food keeps the server-side id, not the id of the local row just
            // inserted.
            return food
        } catch (e: HttpException) {
            // Only a 404 from the server falls through to OpenFoodFacts
            if (e.code() != 404) return null
        } catch (e: Exception) {
            Log.w(TAG, "Serveri triipkoodipäring ebaõnnestus", e)
        }
        try {
            val response = openFoodFactsService.getProduct(barcode)
            // A product counts as found only when status is 1 and a product body is present.
            // Anything else falls through to null.
            if (response.status == 1 && response.product != null) {
                val food = response.product.toFood(barcode)
                // Inserting with serverId 0 keeps the row pending until markSynced succeeds. If
                // createFood fails, the row stays pending for syncPendingUploads.
                val id = foodDao.insert(food.toEntity(serverId = 0)).toInt()
                try {
                    val saved = apiService.createFood(food.toDto())
                    foodDao.markSynced(id, saved.id)
                } catch (e: Exception) {
                    Log.w(TAG, "Toidu üleslaadimine ebaõnnestus, jääb ootele", e)
                }
                // The food is returned whether or not the upload to the server succeeded.
                return food
            }
        } catch (e: Exception) {
            Log.w(TAG, "OpenFoodFacts päring ebaõnnestus", e)
        }
        return null
    }

    /**
     * Local matches win. The server is queried only when the local search is empty, and its
     * results are cached under new local ids.
     */
    suspend fun searchFoods(query: String): List<Food> {
        val local = foodDao.search(query).map { it.toFood() }
        if (local.isNotEmpty()) return local
        return try {
            val remote = apiService.searchFoods(query).map { it.toFood() }
            remote.forEach { food -> foodDao.insert(food.copy(id = 0).toEntity()) }
            remote
        } catch (e: Exception) {
            Log.w(TAG, "Toidu serveriotsing ebaõnnestus", e)
            emptyList()
        }
    }

    fun getAllFoodsFlow(): Flow<List<Food>> =
        foodDao.getAllFlow().map { list -> list.map { it.toFood() } }

    suspend fun refreshFromServer() {
        try {
            val serverFoods = apiService.getAllFoods()
            // first() takes a single snapshot of the local table instead of collecting every
            // update.
            val local = foodDao.getAllFlow().first()
            // Foods with a barcode are matched by barcode, the rest by name
            val localByBarcode = local.filter { it.barcode != null }.associateBy { it.barcode }
            // associateBy keeps the last row for a repeated key. With two barcode-less rows named
            // "Oats", only the later one is matched and updated.
            val localByName = local.filter { it.barcode == null }.associateBy { it.name }
            for (dto in serverFoods) {
                if (dto.barcode != null) {
                    val existing = localByBarcode[dto.barcode]
                    if (existing == null) {
                        foodDao.insert(dto.toFood().copy(id = 0).toEntity())
                    } else {
                        // Server values replace the nutrition fields. The local id, serverId,
                        // addedAt, isRecipe and recipeId are carried over from the existing row.
                        val updated = dto.toFood().toEntity(
                            serverId = existing.serverId,
                            addedAt = existing.addedAt
                        ).copy(id = existing.id, isRecipe = existing.isRecipe, recipeId = existing.recipeId)
                        foodDao.update(updated)
                    }
                } else {
                    val existing = localByName[dto.name]
                    if (existing == null) {
                        foodDao.insert(dto.toFood().copy(id = 0).toEntity())
                    } else if (dto.isRecipe && existing.serverId != 0) {
                        val updated = existing.copy(
                            caloriesPer100g = dto.caloriesPer100g,
                            carbsPer100g = dto.carbsPer100g,
                            proteinPer100g = dto.proteinPer100g,
                            fatPer100g = dto.fatPer100g,
                            saturatedFatPer100g = dto.saturatedFatPer100g,
                            fiberPer100g = dto.fiberPer100g,
                            saltPer100g = dto.saltPer100g,
                            isRecipe = true,
                            excludeFromSuggestions = dto.excludeFromSuggestions
                        )
                        // Data-class equality skips the write when the server values already
                        // match.
                        if (updated != existing) foodDao.update(updated)
                    } else if (!dto.isRecipe && existing.serverId != 0 &&
                        existing.excludeFromSuggestions != dto.excludeFromSuggestions) {
                        foodDao.update(existing.copy(excludeFromSuggestions = dto.excludeFromSuggestions))
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Toitude serverisünk ebaõnnestus", e)
        }
    }

    /**
     * Duplicates are checked only by barcode, so a food without a barcode is always inserted.
     * Nothing is sent to the server.
     */
    suspend fun saveFood(food: Food) {
        food.barcode?.let {
            if (foodDao.getByBarcode(it) != null) return
        }
        foodDao.insert(food.toEntity())
    }

    /**
     * Returns quietly if the row no longer exists locally. The server is addressed by the original
     * barcode, or by the original name when there is no barcode, so a rename still finds the old
     * server record.
     */
    suspend fun updateFood(original: Food, updated: Food) {
        val local = foodDao.getById(original.id) ?: return
        foodDao.update(
            updated.toEntity(serverId = local.serverId, addedAt = local.addedAt)
                .copy(id = original.id, isRecipe = local.isRecipe, recipeId = local.recipeId)
        )
        try {
            val dto = updated.toDto()
            if (original.barcode == null) {
                apiService.updateFood(name = original.name, food = dto)
            } else {
                apiService.updateFood(barcode = original.barcode, food = dto)
            }
        } catch (e: Exception) {
            Log.w(TAG, "Toidu muudatuse üleslaadimine ebaõnnestus", e)
        }
    }

    /**
     * This only reads from OpenFoodFacts and neither caches nor changes local data.
     */
    suspend fun fetchFreshFromOpenFoodFacts(barcode: String): Food? {
        return try {
            val response = openFoodFactsService.getProduct(barcode)
            if (response.status == 1 && response.product != null)
                response.product.toFood(barcode)
            else null
        } catch (e: Exception) {
            Log.w(TAG, "OpenFoodFacts värske päring ebaõnnestus", e)
            null
        }
    }

    /**
     * Uses the same insert-then-markSynced sequence as the OpenFoodFacts path in
     * fetchAndCacheFromNetwork.
     */
    suspend fun saveFoodWithSync(food: Food) {
        val id = foodDao.insert(food.toEntity(serverId = 0)).toInt()
        try {
            val saved = apiService.createFood(food.toDto())
            foodDao.markSynced(id, saved.id)
        } catch (e: Exception) {
            Log.w(TAG, "Toidu üleslaadimine ebaõnnestus, jääb ootele", e)
        }
    }

    /**
     * The local delete happens first and is not undone if a server call fails. Server records are
     * removed by name, and recipe foods also get their recipe deleted.
     */
    suspend fun deleteFood(food: Food) {
        foodDao.delete(food.toEntity())
        try {
            apiService.deleteFoodByName(food.name)
        } catch (e: Exception) {
            Log.w(TAG, "Toidu serverist kustutamine ebaõnnestus", e)
        }
        if (food.isRecipe) {
            try {
                apiService.deleteRecipeByName(food.name)
            } catch (e: Exception) {
                Log.w(TAG, "Retsepti serverist kustutamine ebaõnnestus", e)
            }
        }
    }

    suspend fun syncPendingUploads() {
        val unsynced = foodDao.getUnsyncedFoods()
        // Each upload is independent. A failed one stays unsynced for the next call. Recipe foods
        // are left to RecipeRepository.syncRecipesToServer, which sends them with their recipe.
        for (entity in unsynced.filterNot { it.isRecipe }) {
            try {
                val saved = apiService.createFood(entity.toFood().toDto())
                foodDao.markSynced(entity.id, saved.id)
            } catch (e: Exception) {
                Log.w(TAG, "Ootel toidu üleslaadimine ebaõnnestus", e)
            }
        }
    }

    /**
     * The result follows the order of names. Names with no local row are dropped, and a name given
     * twice yields the same food twice.
     */
    suspend fun getFoodsByNames(names: List<String>): List<Food> {
        if (names.isEmpty()) return emptyList()
        val entitiesByName = foodDao.getByNames(names).associateBy { it.name }
        return names.mapNotNull { entitiesByName[it]?.toFood() }
    }

    companion object {
        private const val TAG = "FoodRepository"
    }
}
