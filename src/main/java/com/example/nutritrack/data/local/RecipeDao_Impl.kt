/*
 * Runs the recipe SQL through Room's statement API: each method takes a connection from
 * performSuspending, prepares a statement or uses an adapter, binds arguments by position, steps
 * it and closes it in finally. Writes go through three adapters built once in init, while reads
 * map rows by column names looked up with getColumnIndexOrThrow. Besides its own two tables the
 * class reads foods, to find the food row standing for a recipe, to join ingredient nutrients, and
 * to find recipes that no food row points at any more.
 */
package com.example.nutritrack.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.nutritrack.data.local.entities.RecipeEntity
import com.example.nutritrack.data.local.entities.RecipeIngredientEntity
import kotlin.reflect.KClass

/**
 * Implementation of RecipeDao over the `recipes` and `recipe_ingredients` tables, in the style of
 * the other DAO implementations: writes in a transaction, reads on a read-only connection.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class RecipeDao_Impl(
  __db: RoomDatabase,
) : RecipeDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfRecipeEntity: EntityInsertAdapter<RecipeEntity>

  private val __insertAdapterOfRecipeIngredientEntity: EntityInsertAdapter<RecipeIngredientEntity>

  private val __updateAdapterOfRecipeEntity: EntityDeleteOrUpdateAdapter<RecipeEntity>
  init {
    this.__db = __db
    // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id for a
    // new recipe; a nonzero id is inserted as given, and ABORT fails on a duplicate.
    this.__insertAdapterOfRecipeEntity = object : EntityInsertAdapter<RecipeEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `recipes` (`id`,`name`,`finishedWeightG`) VALUES (nullif(?, 0),?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RecipeEntity) {
        // Bind indexes are 1-based and follow the column list of the query above.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.name)
        statement.bindDouble(3, entity.finishedWeightG)
      }
    }
    // Same zero-id rule as for recipes.
    this.__insertAdapterOfRecipeIngredientEntity = object :
        EntityInsertAdapter<RecipeIngredientEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `recipe_ingredients` (`id`,`recipeId`,`foodId`,`amountG`) VALUES (nullif(?, 0),?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RecipeIngredientEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.recipeId.toLong())
        statement.bindLong(3, entity.foodId.toLong())
        statement.bindDouble(4, entity.amountG)
      }
    }
    // The id is bound twice, as the new value and in WHERE, so the row is found by the entity's id
    // and keeps it; an id with no row updates nothing.
    this.__updateAdapterOfRecipeEntity = object : EntityDeleteOrUpdateAdapter<RecipeEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `recipes` SET `id` = ?,`name` = ?,`finishedWeightG` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: RecipeEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.name)
        statement.bindDouble(3, entity.finishedWeightG)
        statement.bindLong(4, entity.id.toLong())
      }
    }
  }

  /**
   * performSuspending(db, false, true) means a writable connection inside a transaction; the
   * result is the new row id, e.g. the first recipe in an empty table gets 1.
   */
  public override suspend fun insertRecipe(recipe: RecipeEntity): Long = performSuspending(__db,
      false, true) { _connection ->
    val _result: Long = __insertAdapterOfRecipeEntity.insertAndReturnId(_connection, recipe)
    _result
  }

  /**
   * handle's changed-row count is discarded, so updating a missing recipe does nothing and reports
   * nothing.
   */
  public override suspend fun updateRecipe(recipe: RecipeEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfRecipeEntity.handle(_connection, recipe)
  }

  public override suspend fun insertIngredient(ingredient: RecipeIngredientEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRecipeIngredientEntity.insert(_connection, ingredient)
  }

  /**
   * Removes every ingredient of the recipe in one statement; an id with none is a no-op.
   */
  public override suspend fun deleteIngredients(recipeId: Int): Unit {
    val _sql: String = "DELETE FROM recipe_ingredients WHERE recipeId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, recipeId.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Read-only without a transaction; returns null both when no food links to the recipe and when
   * the id is NULL, and only the first match when several foods do.
   */
  public override suspend fun getFoodIdForRecipe(recipeId: Int): Int? {
    val _sql: String = "SELECT id FROM foods WHERE recipeId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, recipeId.toLong())
        val _result: Int?
        if (_stmt.step() && !_stmt.isNull(0)) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getRecipeById(id: Int): RecipeEntity? {
    // No LIMIT here, but __readRecipe reads only the first row.
    val _sql: String = "SELECT * FROM recipes WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id.toLong())
        __readRecipe(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getRecipeByName(name: String): RecipeEntity? {
    // Exact match with SQLite's default case-sensitive comparison; with several recipes of one
    // name, whichever row SQLite returns first wins.
    val _sql: String = "SELECT * FROM recipes WHERE name = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, name)
        __readRecipe(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /** Reads the first row of a `SELECT * FROM recipes` statement, or null when there is none. */
  private fun __readRecipe(_stmt: SQLiteStatement): RecipeEntity? {
    // Column positions are resolved by name before stepping, so a query without these columns
    // throws rather than reading wrong fields.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfFinishedWeightG: Int = getColumnIndexOrThrow(_stmt, "finishedWeightG")
    // Only one step: any further rows are ignored.
    if (!_stmt.step()) return null
    return RecipeEntity(_stmt.getLong(_columnIndexOfId).toInt(), _stmt.getText(_columnIndexOfName),
        _stmt.getDouble(_columnIndexOfFinishedWeightG))
  }

  /**
   * Ingredient rows joined with their food's fields; an ingredient whose food row no longer exists
   * is left out by the inner join.
   */
  public override suspend fun getIngredientsWithFood(recipeId: Int):
      List<RecipeIngredientWithFood> {
    // Aliases ri.id to ingredientId and f.name to foodName so the two tables' id and name columns
    // do not collide in the result.
    val _sql: String =
        "SELECT ri.id AS ingredientId, ri.recipeId, ri.foodId, ri.amountG, f.name AS foodName, f.caloriesPer100g, f.carbsPer100g, f.proteinPer100g, f.fatPer100g, f.saturatedFatPer100g, f.fiberPer100g, f.saltPer100g FROM recipe_ingredients ri INNER JOIN foods f ON f.id = ri.foodId WHERE ri.recipeId = ?"
    // Read-only but in a transaction, per the second and third arguments.
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, recipeId.toLong())
        val _columnIndexOfIngredientId: Int = getColumnIndexOrThrow(_stmt, "ingredientId")
        val _columnIndexOfRecipeId: Int = getColumnIndexOrThrow(_stmt, "recipeId")
        val _columnIndexOfFoodId: Int = getColumnIndexOrThrow(_stmt, "foodId")
        val _columnIndexOfAmountG: Int = getColumnIndexOrThrow(_stmt, "amountG")
        val _columnIndexOfFoodName: Int = getColumnIndexOrThrow(_stmt, "foodName")
        val _columnIndexOfCaloriesPer100g: Int = getColumnIndexOrThrow(_stmt, "caloriesPer100g")
        val _columnIndexOfCarbsPer100g: Int = getColumnIndexOrThrow(_stmt, "carbsPer100g")
        val _columnIndexOfProteinPer100g: Int = getColumnIndexOrThrow(_stmt, "proteinPer100g")
        val _columnIndexOfFatPer100g: Int = getColumnIndexOrThrow(_stmt, "fatPer100g")
        val _columnIndexOfSaturatedFatPer100g: Int = getColumnIndexOrThrow(_stmt, "saturatedFatPer100g")
        val _columnIndexOfFiberPer100g: Int = getColumnIndexOrThrow(_stmt, "fiberPer100g")
        val _columnIndexOfSaltPer100g: Int = getColumnIndexOrThrow(_stmt, "saltPer100g")
        val _result: MutableList<RecipeIngredientWithFood> = mutableListOf()
        // Each step yields one ingredient; a recipe with none gives an empty list, not null.
        while (_stmt.step()) {
          _result.add(RecipeIngredientWithFood(
              ingredientId = _stmt.getLong(_columnIndexOfIngredientId).toInt(),
              recipeId = _stmt.getLong(_columnIndexOfRecipeId).toInt(),
              foodId = _stmt.getLong(_columnIndexOfFoodId).toInt(),
              amountG = _stmt.getDouble(_columnIndexOfAmountG),
              foodName = _stmt.getText(_columnIndexOfFoodName),
              caloriesPer100g = _stmt.getDouble(_columnIndexOfCaloriesPer100g),
              carbsPer100g = _stmt.getDouble(_columnIndexOfCarbsPer100g),
              proteinPer100g = _stmt.getDouble(_columnIndexOfProteinPer100g),
              fatPer100g = _stmt.getDouble(_columnIndexOfFatPer100g),
              saturatedFatPer100g = _stmt.getDouble(_columnIndexOfSaturatedFatPer100g),
              fiberPer100g = _stmt.getDouble(_columnIndexOfFiberPer100g),
              saltPer100g = _stmt.getDouble(_columnIndexOfSaltPer100g)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes each recipe whose id is not the recipeId of a recipe food, e.g. recipes 1 and 2 with
   * food rows pointing only at 1 leaves recipe 1.
   */
  public override suspend fun cleanupOrphanedRecipes(): Unit {
    val _sql: String =
        "DELETE FROM recipes WHERE id NOT IN (SELECT DISTINCT recipeId FROM foods WHERE isRecipe = 1)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * DISTINCT folds repeats, so a food used twice in one recipe, or recipes sharing a name, yield
   * that name once.
   */
  public override suspend fun getRecipeNamesUsingFood(foodId: Int): List<String> {
    val _sql: String =
        "SELECT DISTINCT r.name FROM recipes r INNER JOIN recipe_ingredients ri ON r.id = ri.recipeId WHERE ri.foodId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, foodId.toLong())
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_stmt.getText(0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes only the recipes row; recipe_ingredients references it with ON DELETE CASCADE, and the
   * food row linked through recipeId is not touched here.
   */
  public override suspend fun deleteRecipe(recipeId: Int): Unit {
    val _sql: String = "DELETE FROM recipes WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, recipeId.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * This DAO needs no type converters, so the list is empty.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
