/*
 * Keeps recipes in the local Room database and mirrors them to the server, matching records on
 * both sides by name. Local writes happen first, and each save or update then tries a push. A
 * recipe's food row keeps serverId 0 until pushRecipeToServer marks it synced, which is how
 * syncRecipesToServer finds pending recipes later. refreshRecipesFromServer works in the other
 * direction, rebuilding local recipes and their ingredient lists from server data for foods that
 * are already synced. Each recipe is two linked records: a RecipeEntity with its ingredient rows,
 * and a FoodEntity flagged isRecipe that holds the per-100 g nutrition and points back through
 * recipeId.
 */
package com.example.nutritrack.data.repository

import android.util.Log
import androidx.room.withTransaction
import com.example.nutritrack.data.local.FoodDao
import com.example.nutritrack.data.local.NutriTrackDatabase
import com.example.nutritrack.data.local.RecipeDao
import com.example.nutritrack.data.local.RecipeIngredientWithFood
import com.example.nutritrack.data.local.entities.FoodEntity
import com.example.nutritrack.data.local.entities.RecipeEntity
import com.example.nutritrack.data.local.entities.RecipeIngredientEntity
import com.example.nutritrack.data.model.Food
import com.example.nutritrack.data.model.NutritionPer100g
import com.example.nutritrack.data.model.RecipeDto
import com.example.nutritrack.data.model.RecipeIngredientDto
import com.example.nutritrack.data.model.toDto
import com.example.nutritrack.data.remote.NutriTrackApiService
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RecipeRepository @Inject constructor(
    private val recipeDao: RecipeDao,
    private val foodDao: FoodDao,
    private val apiService: NutriTrackApiService,
    private val database: NutriTrackDatabase,
) {
    /**
     * Writes the recipe row, its ingredient rows and its food row, then pushes. The save does not
     * fail when the push fails, because the food stays at serverId 0 and is picked up by a later
     * sync.
     */
    suspend fun saveRecipe(
        name: String,
        finishedWeightG: Double,
        ingredients: List<RecipeIngredientInput>,
        nutrition: NutritionPer100g,
    ) {
        // The row id returned by the insert is the key for both the ingredient rows and the food
        // row's recipeId.
        val recipeId = recipeDao.insertRecipe(RecipeEntity(name = name, finishedWeightG = finishedWeightG)).toInt()

        for (ingredient in ingredients) {
            recipeDao.insertIngredient(
                RecipeIngredientEntity(
                    recipeId = recipeId,
                    foodId = ingredient.foodId,
                    amountG = ingredient.amountG,
                )
            )
        }

        // serverId 0 marks the food as not yet on the server, and pushRecipeToServer replaces it
        // through markSynced on success.
        val foodId = foodDao.insert(
            FoodEntity(
                name = name,
                caloriesPer100g = nutrition.calories,
                carbsPer100g = nutrition.carbs,
                proteinPer100g = nutrition.protein,
                fatPer100g = nutrition.fat,
                saturatedFatPer100g = nutrition.saturatedFat,
                fiberPer100g = nutrition.fiber,
                saltPer100g = nutrition.salt,
                isRecipe = true,
                recipeId = recipeId,
                serverId = 0,
                addedAt = System.currentTimeMillis(),
            )
        ).toInt()

        pushRecipeToServer(foodId, name, finishedWeightG, nutrition, ingredients)
    }

    suspend fun updateRecipe(
        recipeId: Int,
        name: String,
        finishedWeightG: Double,
        ingredients: List<RecipeIngredientInput>,
        nutrition: NutritionPer100g,
    ) {
        recipeDao.updateRecipe(RecipeEntity(id = recipeId, name = name, finishedWeightG = finishedWeightG))
        // Ingredients are replaced wholesale, so any ingredient missing from the new list is
        // removed, in one transaction so that a reader never sees a part of the list.
        database.withTransaction {
            recipeDao.deleteIngredients(recipeId)

            for (ingredient in ingredients) {
                recipeDao.insertIngredient(
                    RecipeIngredientEntity(
                        recipeId = recipeId,
                        foodId = ingredient.foodId,
                        amountG = ingredient.amountG,
                    )
                )
            }
        }

        // A recipe with no linked food falls back to id 0, so getById finds nothing, oldName stays
        // null and the old-name cleanup below is skipped.
        val existingFoodId = recipeDao.getFoodIdForRecipe(recipeId) ?: 0
        // Read before the food row is rewritten, so that a rename can still be detected after the
        // push.
        val oldName = foodDao.getById(existingFoodId)
            ?.name
        // Written with the existing food id and its original addedAt, but serverId is reset to 0,
        // so the edited recipe counts as unsynced until the push succeeds.
        val localId = foodDao.insert(
            FoodEntity(
                id = existingFoodId,
                name = name,
                caloriesPer100g = nutrition.calories,
                carbsPer100g = nutrition.carbs,
                proteinPer100g = nutrition.protein,
                fatPer100g = nutrition.fat,
                saturatedFatPer100g = nutrition.saturatedFat,
                fiberPer100g = nutrition.fiber,
                saltPer100g = nutrition.salt,
                addedAt = foodDao.getById(existingFoodId)?.addedAt ?: System.currentTimeMillis(),
                isRecipe = true,
                recipeId = recipeId,
                serverId = 0,
            )
        ).toInt()

        val pushed = pushRecipeToServer(localId, name, finishedWeightG, nutrition, ingredients)

        // The server finds records by name, so a rename leaves the old-named recipe and food
        // there. They are deleted only after the new name was pushed, and a failed delete is only
        // logged.
        if (pushed && oldName != null && oldName != name) {
            try { apiService.deleteRecipeByName(oldName) } catch (e: Exception) { Log.w(TAG, "Vana nimega retsepti kustutamine serverist ebaõnnestus", e) }
            try { apiService.deleteFoodByName(oldName) } catch (e: Exception) { Log.w(TAG, "Vana nimega toidu kustutamine serverist ebaõnnestus", e) }
        }
    }

    suspend fun getIngredientsForRecipe(recipeId: Int): List<RecipeIngredientWithFood> {
        return recipeDao.getIngredientsWithFood(recipeId)
    }

    suspend fun getRecipe(recipeId: Int): RecipeEntity? {
        return recipeDao.getRecipeById(recipeId)
    }

    /** Saadab retsepti toitu + koostisosade seosed serverisse ning märgib paikse toidu sünkitud-olekusse.
     *  Tagastab true kui saadetud õnnestus. */
    private suspend fun pushRecipeToServer(
        localFoodId: Int,
        name: String,
        finishedWeightG: Double,
        nutrition: NutritionPer100g,
        ingredients: List<RecipeIngredientInput>,
    ): Boolean {
        // Any exception from the server calls or the DAO returns false without rethrowing.
        // markSynced runs only after both createFood and upsertRecipe succeed, so a failure leaves
        // serverId at 0.
        return try {
            val saved = apiService.createFood(
                Food(
                    name = name,
                    caloriesPer100g = nutrition.calories,
                    carbsPer100g = nutrition.carbs,
                    proteinPer100g = nutrition.protein,
                    fatPer100g = nutrition.fat,
                    saturatedFatPer100g = nutrition.saturatedFat,
                    fiberPer100g = nutrition.fiber,
                    saltPer100g = nutrition.salt,
                    isRecipe = true,
                ).toDto()
            )
            // Ingredients go to the server by food name, not by local id. Example: inputs with
            // foodIds 3 and 9, where food 9 no longer exists locally, give one DTO carrying food
            // 3's name, and the push still goes ahead.
            val ingredientDtos = ingredients.mapNotNull { ingredientInput ->
                val localFood = foodDao.getById(ingredientInput.foodId)
                if (localFood == null) {
                    Log.w(TAG, "Koostisosa toitu ei leitud (foodId=${ingredientInput.foodId}) — jääb pushist välja")
                }
                localFood?.let { RecipeIngredientDto(foodName = it.name, amountG = ingredientInput.amountG) }
            }
            apiService.upsertRecipe(RecipeDto(name = name, finishedWeightG = finishedWeightG, ingredients = ingredientDtos))
            // saved.id is the id the server returned from createFood.
            foodDao.markSynced(localFoodId, saved.id)
            true
        } catch (e: Exception) {
            Log.w(TAG, "Retsepti üleslaadimine ebaõnnestus, jääb ootele", e)
            false
        }
    }

    /** Saadab puuduvate (või hingekahjustuses kõigi) retseptide toidud + koostisosa seosed serverisse. */
    suspend fun syncRecipesToServer(fullHeal: Boolean): Boolean {
        var allOk = true
        // With fullHeal false, only foods with serverId 0 are pushed. For example, recipe foods
        // with serverIds 0, 17 and 0 lead to two pushes, while fullHeal pushes all three.
        foodDao.getRecipeFoods().forEach { food ->
            if (fullHeal || food.serverId == 0) {
                val recipeId = food.recipeId
                // Foods with no recipeId, or with no matching recipe row, are skipped and do not
                // turn the result false.
                if (recipeId != null) {
                    val recipe = recipeDao.getRecipeById(recipeId)
                    if (recipe != null) {
                        val ingredients = recipeDao.getIngredientsWithFood(recipeId)
                        // Nutrition is rebuilt from the stored food row and the ingredients from
                        // the stored rows, so the push resends local state. A failed push does not
                        // stop the loop.
                        val ok = pushRecipeToServer(
                            localFoodId = food.id,
                            name = food.name,
                            finishedWeightG = recipe.finishedWeightG,
                            nutrition = NutritionPer100g(
                                calories = food.caloriesPer100g,
                                carbs = food.carbsPer100g,
                                protein = food.proteinPer100g,
                                fat = food.fatPer100g,
                                saturatedFat = food.saturatedFatPer100g,
                                fiber = food.fiberPer100g,
                                salt = food.saltPer100g,
                            ),
                            ingredients = ingredients.map { RecipeIngredientInput(it.foodId, it.amountG) },
                        )
                        if (!ok) allOk = false
                    }
                }
            }
        }
        // True when every attempted push succeeded, which includes the case where there were no
        // recipe foods at all.
        return allOk
    }

    /** Toob retseptid serverist alla. Iga serveri retsepti kohta, mille toit on lokaalselt olemas ja sünkitud,
     *  uuendatakse või lisatakse lokaalne retsept ning asendatakse selle koostisosad. */
    suspend fun refreshRecipesFromServer() {
        // One try covers the whole loop, so an exception on one recipe is logged and the remaining
        // recipes are not processed.
        try {
            val serverRecipes = apiService.getAllRecipes()
            serverRecipes.forEach { recipe ->
                val serverFood = foodDao.getByName(recipe.name) ?: return@forEach
                if (serverFood.serverId == 0) return@forEach

                // Prefers the recipe the food points to, if that row still exists, and otherwise a
                // local recipe with the same name. When neither exists, a new recipe row is
                // inserted below.
                val existingLocalRecipeId = serverFood.recipeId
                    ?.takeIf { recipeDao.getRecipeById(it) != null }
                    ?: recipeDao.getRecipeByName(recipe.name)?.id

                val localRecipeId = if (existingLocalRecipeId != null) {
                    // Uuenda olemasolevat retsepti
                    recipeDao.updateRecipe(RecipeEntity(id = existingLocalRecipeId, name = recipe.name, finishedWeightG = recipe.finishedWeightG))
                    existingLocalRecipeId
                } else {
                    // Lisa uuelt servisest
                    recipeDao.insertRecipe(RecipeEntity(name = recipe.name, finishedWeightG = recipe.finishedWeightG)).toInt()
                }

                // Asenda koostisosad (in one transaction, as in updateRecipe)
                database.withTransaction {
                    recipeDao.deleteIngredients(localRecipeId)
                    // Server ingredients whose food name has no local match are dropped without a
                    // log entry.
                    recipe.ingredients.forEach { ingredient ->
                        val localFood = foodDao.getByName(ingredient.foodName)
                        if (localFood != null) {
                            recipeDao.insertIngredient(RecipeIngredientEntity(
                                recipeId = localRecipeId,
                                foodId = localFood.id,
                                amountG = ingredient.amountG,
                            ))
                        }
                    }
                }

                // Uuenda toidu isRecipe- ja recipeId-väljad, kui need ei klapi
                if (!serverFood.isRecipe || serverFood.recipeId != localRecipeId) {
                    foodDao.update(serverFood.copy(isRecipe = true, recipeId = localRecipeId))
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Retseptide allalaadimine ebaõnnestus", e)
        }
    }

    companion object {
        private const val TAG = "RecipeRepository"
    }
}
