/*
 * Reads and writes recipes and their ingredient rows in recipe_ingredients. It also reaches into
 * foods, where a recipe appears as a food row with isRecipe set and recipeId pointing back at it.
 */
package com.example.nutritrack.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.example.nutritrack.data.local.entities.RecipeEntity
import com.example.nutritrack.data.local.entities.RecipeIngredientEntity

@Dao
interface RecipeDao {

    @Insert
    suspend fun insertRecipe(recipe: RecipeEntity): Long

    @Update
    suspend fun updateRecipe(recipe: RecipeEntity)

    @Insert
    suspend fun insertIngredient(ingredient: RecipeIngredientEntity)

    @Query("DELETE FROM recipe_ingredients WHERE recipeId = :recipeId")
    suspend fun deleteIngredients(recipeId: Int)

    /**
     * Returns null when no food row points at the recipe; if several do, LIMIT 1 returns any one
     * of them.
     */
    @Query("SELECT id FROM foods WHERE recipeId = :recipeId LIMIT 1")
    suspend fun getFoodIdForRecipe(recipeId: Int): Int?

    @Query("SELECT * FROM recipes WHERE id = :id")
    suspend fun getRecipeById(id: Int): RecipeEntity?

    @Query("SELECT * FROM recipes WHERE name = :name LIMIT 1")
    suspend fun getRecipeByName(name: String): RecipeEntity?

    @Transaction
    @Query("""
        SELECT ri.id AS ingredientId, ri.recipeId, ri.foodId, ri.amountG, f.name AS foodName,
            f.caloriesPer100g, f.carbsPer100g, f.proteinPer100g, f.fatPer100g,
            f.saturatedFatPer100g, f.fiberPer100g, f.saltPer100g
        FROM recipe_ingredients ri
        INNER JOIN foods f ON f.id = ri.foodId
        WHERE ri.recipeId = :recipeId
    """)
    /**
     * The inner join drops ingredient rows whose foodId no longer exists in foods.
     */
    suspend fun getIngredientsWithFood(recipeId: Int): List<RecipeIngredientWithFood>

    @Query("""
        DELETE FROM recipes 
        WHERE id NOT IN (SELECT DISTINCT recipeId FROM foods WHERE isRecipe = 1)
    """)
    /**
     * Deletes every recipe that no food row with isRecipe = 1 references. Its ingredient rows go
     * too through the cascade.
     */
    suspend fun cleanupOrphanedRecipes()

    /** Returns the names of all recipes that use [foodId] as an ingredient. */
    @Query("""
        SELECT DISTINCT r.name
        FROM recipes r
        INNER JOIN recipe_ingredients ri ON r.id = ri.recipeId
        WHERE ri.foodId = :foodId
    """)
    suspend fun getRecipeNamesUsingFood(foodId: Int): List<String>

    @Query("""
        DELETE FROM recipes WHERE id = :recipeId
    """)
    /**
     * Ingredient rows are removed by the cascade, but food rows whose recipeId points here are
     * left unchanged.
     */
    suspend fun deleteRecipe(recipeId: Int)

}
