/*
 * Defines the SQLite schema for foods, meal logs, recipes and recipe ingredients, and connects
 * Room's database lifecycle to the three DAOs. Room calls the open delegate when it opens the
 * file. It creates the tables on a fresh install, enables foreign keys and starts change tracking
 * on every open, and checks after migrations that each live table still matches the expected
 * definition. The invalidation tracker watches the same four tables, so DAO queries observing them
 * are notified after writes. Each DAO is created lazily over this database instance and then
 * reused.
 */
package com.example.nutritrack.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName", "RedundantVisibilityModifier", "DEPRECATION", "RedundantUnitReturnType", "PARAMETER_NAME_CHANGED_ON_OVERRIDE", "SimpleRedundantLet", "OVERRIDE_DEPRECATION", "REDUNDANT_NULLABLE", "EXTERNAL_TYPE_EXTENSION_TYPE_PARAMETER_CONFLICT", "UNUSED_ANONYMOUS_PARAMETER"])
public class NutriTrackDatabase_Impl : NutriTrackDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so concurrent first calls to foodDao() still create
   * exactly one FoodDao_Impl; the other two DAO fields work the same way.
   */
  private val _foodDao: Lazy<FoodDao> = lazy {
    FoodDao_Impl(this)
  }

  private val _mealLogDao: Lazy<MealLogDao> = lazy {
    MealLogDao_Impl(this)
  }

  private val _recipeDao: Lazy<RecipeDao> = lazy {
    RecipeDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Arguments are the schema version (10), the identity hash and a legacy hash. The identity
    // hash must equal the value inserted into room_master_table below, because Room compares the
    // stored hash with this one when it opens an existing file.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(10,
        "c165720704a2e8d55f9a71e17f870c19", "cd23f0ab8da48d6f352d2214361959bd") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // barcode is nullable but has a unique index. SQLite treats NULLs as distinct in unique
        // indexes, so any number of foods may have no barcode, but a second food with an existing
        // barcode fails the insert.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `foods` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `barcode` TEXT, `name` TEXT NOT NULL, `caloriesPer100g` REAL NOT NULL, `carbsPer100g` REAL NOT NULL, `proteinPer100g` REAL NOT NULL, `fatPer100g` REAL NOT NULL, `saturatedFatPer100g` REAL NOT NULL, `fiberPer100g` REAL NOT NULL, `saltPer100g` REAL NOT NULL, `isRecipe` INTEGER NOT NULL, `recipeId` INTEGER, `serverId` INTEGER NOT NULL, `addedAt` INTEGER NOT NULL, `excludeFromSuggestions` INTEGER NOT NULL)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_foods_barcode` ON `foods` (`barcode`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `meal_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user` TEXT NOT NULL, `date` TEXT NOT NULL, `foodName` TEXT NOT NULL, `amountGrams` REAL NOT NULL, `calories` REAL NOT NULL, `carbs` REAL NOT NULL, `protein` REAL NOT NULL, `fat` REAL NOT NULL, `saturatedFat` REAL NOT NULL, `fiber` REAL NOT NULL, `salt` REAL NOT NULL, `serverId` INTEGER NOT NULL, `createdAt` TEXT NOT NULL, `isDeleted` INTEGER NOT NULL)")
        // The composite index covers queries that filter on user, or on user and date together; a
        // filter on date alone cannot use it because user is the leading column.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_meal_logs_user_date` ON `meal_logs` (`user`, `date`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recipes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `finishedWeightG` REAL NOT NULL)")
        // ON DELETE CASCADE removes a recipe's ingredient rows when the recipe is deleted, but
        // only on connections where onOpen has turned foreign_keys on. Only recipeId is
        // constrained: foodId is indexed but has no foreign key, so deleting a food leaves its
        // ingredient rows in place.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recipe_ingredients` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `recipeId` INTEGER NOT NULL, `foodId` INTEGER NOT NULL, `amountG` REAL NOT NULL, FOREIGN KEY(`recipeId`) REFERENCES `recipes`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_recipe_ingredients_recipeId` ON `recipe_ingredients` (`recipeId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_recipe_ingredients_foodId` ON `recipe_ingredients` (`foodId`)")
        // Stores the identity hash in room_master_table inside the same creation pass, so the next
        // open of this file finds a hash that matches the delegate.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c165720704a2e8d55f9a71e17f870c19')")
      }

      // Drops the four entity tables but leaves room_master_table in place. Dropping recipes while
      // foreign keys are on deletes its rows first, which cascades into recipe_ingredients, so
      // this order raises no constraint error.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `foods`")
        connection.execSQL("DROP TABLE IF EXISTS `meal_logs`")
        connection.execSQL("DROP TABLE IF EXISTS `recipes`")
        connection.execSQL("DROP TABLE IF EXISTS `recipe_ingredients`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // SQLite's foreign_keys setting applies to one connection and is off by default, so it has
      // to be set on every open; without it the recipe_ingredients cascade never fires.
      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo for each table and compares it with the definition read from
      // the connection, in the order foods, meal_logs, recipes, recipe_ingredients. The first
      // mismatch returns a failed result with the expected and found text, and later tables are
      // not checked.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsFoods: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // Column arguments are name, SQL type, notNull, primary-key position and default value.
        // Here id is primary-key column 1, every other column uses 0, and no column has a default
        // because the CREATE statement declares none.
        _columnsFoods.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        // notNull is false because the CREATE statement declares barcode without NOT NULL. A
        // migration that adds NOT NULL would make this table fail validation.
        _columnsFoods.put("barcode", TableInfo.Column("barcode", "TEXT", false, 0, null, 1))
        _columnsFoods.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsFoods.put("caloriesPer100g", TableInfo.Column("caloriesPer100g", "REAL", true, 0,
            null, 1))
        _columnsFoods.put("carbsPer100g", TableInfo.Column("carbsPer100g", "REAL", true, 0, null, 1))
        _columnsFoods.put("proteinPer100g", TableInfo.Column("proteinPer100g", "REAL", true, 0, null,
            1))
        _columnsFoods.put("fatPer100g", TableInfo.Column("fatPer100g", "REAL", true, 0, null, 1))
        _columnsFoods.put("saturatedFatPer100g", TableInfo.Column("saturatedFatPer100g", "REAL",
            true, 0, null, 1))
        _columnsFoods.put("fiberPer100g", TableInfo.Column("fiberPer100g", "REAL", true, 0, null, 1))
        _columnsFoods.put("saltPer100g", TableInfo.Column("saltPer100g", "REAL", true, 0, null, 1))
        _columnsFoods.put("isRecipe", TableInfo.Column("isRecipe", "INTEGER", true, 0, null, 1))
        _columnsFoods.put("recipeId", TableInfo.Column("recipeId", "INTEGER", false, 0, null, 1))
        _columnsFoods.put("serverId", TableInfo.Column("serverId", "INTEGER", true, 0, null, 1))
        _columnsFoods.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null, 1))
        _columnsFoods.put("excludeFromSuggestions", TableInfo.Column("excludeFromSuggestions",
            "INTEGER", true, 0, null, 1))
        val _foreignKeysFoods: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFoods: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index arguments are name, unique flag, columns and sort orders. The unique flag must
        // stay true to match CREATE UNIQUE INDEX above.
        _indicesFoods.add(TableInfo.Index("index_foods_barcode", true, listOf("barcode"),
            listOf("ASC")))
        val _infoFoods: TableInfo = TableInfo("foods", _columnsFoods, _foreignKeysFoods, _indicesFoods)
        // Reads the live columns, foreign keys and indices. A column, index or constraint that a
        // migration added, dropped or changed but that is not mirrored here makes the equals check
        // below fail.
        val _existingFoods: TableInfo = read(connection, "foods")
        if (!_infoFoods.equals(_existingFoods)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |foods(com.example.nutritrack.data.local.entities.FoodEntity).
              | Expected:
              |""".trimMargin() + _infoFoods + """
              |
              | Found:
              |""".trimMargin() + _existingFoods)
        }
        val _columnsMealLogs: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsMealLogs.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsMealLogs.put("user", TableInfo.Column("user", "TEXT", true, 0, null, 1))
        _columnsMealLogs.put("date", TableInfo.Column("date", "TEXT", true, 0, null, 1))
        _columnsMealLogs.put("foodName", TableInfo.Column("foodName", "TEXT", true, 0, null, 1))
        _columnsMealLogs.put("amountGrams", TableInfo.Column("amountGrams", "REAL", true, 0, null, 1))
        _columnsMealLogs.put("calories", TableInfo.Column("calories", "REAL", true, 0, null, 1))
        _columnsMealLogs.put("carbs", TableInfo.Column("carbs", "REAL", true, 0, null, 1))
        _columnsMealLogs.put("protein", TableInfo.Column("protein", "REAL", true, 0, null, 1))
        _columnsMealLogs.put("fat", TableInfo.Column("fat", "REAL", true, 0, null, 1))
        _columnsMealLogs.put("saturatedFat", TableInfo.Column("saturatedFat", "REAL", true, 0, null,
            1))
        _columnsMealLogs.put("fiber", TableInfo.Column("fiber", "REAL", true, 0, null, 1))
        _columnsMealLogs.put("salt", TableInfo.Column("salt", "REAL", true, 0, null, 1))
        _columnsMealLogs.put("serverId", TableInfo.Column("serverId", "INTEGER", true, 0, null, 1))
        _columnsMealLogs.put("createdAt", TableInfo.Column("createdAt", "TEXT", true, 0, null, 1))
        _columnsMealLogs.put("isDeleted", TableInfo.Column("isDeleted", "INTEGER", true, 0, null, 1))
        val _foreignKeysMealLogs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMealLogs: MutableSet<TableInfo.Index> = mutableSetOf()
        // Not unique, with the columns in the order (user, date). Swapping the order would no
        // longer match the index that createAllTables builds.
        _indicesMealLogs.add(TableInfo.Index("index_meal_logs_user_date", false, listOf("user",
            "date"), listOf("ASC", "ASC")))
        val _infoMealLogs: TableInfo = TableInfo("meal_logs", _columnsMealLogs, _foreignKeysMealLogs,
            _indicesMealLogs)
        val _existingMealLogs: TableInfo = read(connection, "meal_logs")
        if (!_infoMealLogs.equals(_existingMealLogs)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |meal_logs(com.example.nutritrack.data.local.entities.MealLogEntity).
              | Expected:
              |""".trimMargin() + _infoMealLogs + """
              |
              | Found:
              |""".trimMargin() + _existingMealLogs)
        }
        val _columnsRecipes: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsRecipes.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsRecipes.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsRecipes.put("finishedWeightG", TableInfo.Column("finishedWeightG", "REAL", true, 0,
            null, 1))
        val _foreignKeysRecipes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRecipes: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRecipes: TableInfo = TableInfo("recipes", _columnsRecipes, _foreignKeysRecipes,
            _indicesRecipes)
        val _existingRecipes: TableInfo = read(connection, "recipes")
        if (!_infoRecipes.equals(_existingRecipes)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |recipes(com.example.nutritrack.data.local.entities.RecipeEntity).
              | Expected:
              |""".trimMargin() + _infoRecipes + """
              |
              | Found:
              |""".trimMargin() + _existingRecipes)
        }
        val _columnsRecipeIngredients: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsRecipeIngredients.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsRecipeIngredients.put("recipeId", TableInfo.Column("recipeId", "INTEGER", true, 0,
            null, 1))
        _columnsRecipeIngredients.put("foodId", TableInfo.Column("foodId", "INTEGER", true, 0, null, 1))
        _columnsRecipeIngredients.put("amountG", TableInfo.Column("amountG", "REAL", true, 0, null, 1))
        val _foreignKeysRecipeIngredients: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // ForeignKey arguments are referenced table, on-delete action, on-update action, local
        // columns and referenced columns. They must read CASCADE and NO ACTION exactly as declared
        // in the CREATE TABLE.
        _foreignKeysRecipeIngredients.add(TableInfo.ForeignKey("recipes", "CASCADE", "NO ACTION",
            listOf("recipeId"), listOf("id")))
        val _indicesRecipeIngredients: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesRecipeIngredients.add(TableInfo.Index("index_recipe_ingredients_recipeId", false,
            listOf("recipeId"), listOf("ASC")))
        _indicesRecipeIngredients.add(TableInfo.Index("index_recipe_ingredients_foodId", false,
            listOf("foodId"), listOf("ASC")))
        val _infoRecipeIngredients: TableInfo = TableInfo("recipe_ingredients",
            _columnsRecipeIngredients, _foreignKeysRecipeIngredients, _indicesRecipeIngredients)
        val _existingRecipeIngredients: TableInfo = read(connection, "recipe_ingredients")
        if (!_infoRecipeIngredients.equals(_existingRecipeIngredients)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |recipe_ingredients(com.example.nutritrack.data.local.entities.RecipeIngredientEntity).
              | Expected:
              |""".trimMargin() + _infoRecipeIngredients + """
              |
              | Found:
              |""".trimMargin() + _existingRecipeIngredients)
        }
        // Reached only when all four tables compared equal.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Both maps are empty because the schema has no FTS shadow tables and no views. Writes to any of
   * the four listed tables notify observers of that table.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "foods", "meal_logs", "recipes",
        "recipe_ingredients")
  }

  public override fun clearAllTables() {
    // true tells performClear that the schema has foreign keys (recipe_ingredients references
    // recipes), so rows are removed without tripping that constraint.
    super.performClear(true, "foods", "meal_logs", "recipes", "recipe_ingredients")
  }

  /**
   * Maps each DAO interface to the type converters its implementation needs, so Room can check
   * that they were supplied when the database was built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(FoodDao::class, FoodDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MealLogDao::class, MealLogDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RecipeDao::class, RecipeDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set because no auto-migration spec classes are required.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list because there are no auto-migrations; any version change has to be
   * handled by migrations registered elsewhere.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out
      AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the same cached instance on every call.
   */
  public override fun foodDao(): FoodDao = _foodDao.value

  public override fun mealLogDao(): MealLogDao = _mealLogDao.value

  public override fun recipeDao(): RecipeDao = _recipeDao.value
}
