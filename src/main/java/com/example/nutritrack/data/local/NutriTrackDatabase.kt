package com.example.nutritrack.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.example.nutritrack.data.local.entities.FoodEntity
import com.example.nutritrack.data.local.entities.MealLogEntity
import com.example.nutritrack.data.local.entities.RecipeEntity
import com.example.nutritrack.data.local.entities.RecipeIngredientEntity

/**
 * Version 3 held two tables and no indices: `foods` (id, barcode, name and the seven per-100 g
 * values) and `meal_logs` (id, user, date, foodName, amountGrams and the seven nutrient amounts).
 * Each later version added the columns below, in the order the entities list them; an added
 * NOT NULL column takes the entity's default for the rows already there.
 */
@Database(
    entities = [FoodEntity::class, MealLogEntity::class, RecipeEntity::class, RecipeIngredientEntity::class],
    version = 10,
    exportSchema = false
)
abstract class NutriTrackDatabase : RoomDatabase() {

    abstract fun foodDao(): FoodDao

    abstract fun mealLogDao(): MealLogDao

    abstract fun recipeDao(): RecipeDao

    companion object {
        /** 4: recipes and their ingredients; foods get isRecipe and recipeId. */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(connection: SQLiteConnection) {
                connection.execSQL("CREATE TABLE IF NOT EXISTS `recipes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `finishedWeightG` REAL NOT NULL)")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `recipe_ingredients` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `recipeId` INTEGER NOT NULL, `foodId` INTEGER NOT NULL, `amountG` REAL NOT NULL, FOREIGN KEY(`recipeId`) REFERENCES `recipes`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_recipe_ingredients_recipeId` ON `recipe_ingredients` (`recipeId`)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_recipe_ingredients_foodId` ON `recipe_ingredients` (`foodId`)")
                connection.execSQL("ALTER TABLE `foods` ADD COLUMN `isRecipe` INTEGER NOT NULL DEFAULT 0")
                connection.execSQL("ALTER TABLE `foods` ADD COLUMN `recipeId` INTEGER")
            }
        }

        /** 5: serverId for sync; foods already stored count as on the server (1), logs as pending (0). */
        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(connection: SQLiteConnection) {
                connection.execSQL("ALTER TABLE `foods` ADD COLUMN `serverId` INTEGER NOT NULL DEFAULT 1")
                connection.execSQL("ALTER TABLE `meal_logs` ADD COLUMN `serverId` INTEGER NOT NULL DEFAULT 0")
            }
        }

        /** 6: meal_logs.createdAt. */
        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(connection: SQLiteConnection) {
                connection.execSQL("ALTER TABLE `meal_logs` ADD COLUMN `createdAt` TEXT NOT NULL DEFAULT ''")
            }
        }

        /** 7: meal_logs.isDeleted for soft deletes. */
        val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(connection: SQLiteConnection) {
                connection.execSQL("ALTER TABLE `meal_logs` ADD COLUMN `isDeleted` INTEGER NOT NULL DEFAULT 0")
            }
        }

        /** 8: foods.addedAt. */
        val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(connection: SQLiteConnection) {
                connection.execSQL("ALTER TABLE `foods` ADD COLUMN `addedAt` INTEGER NOT NULL DEFAULT 0")
            }
        }

        /** 9: foods.excludeFromSuggestions. */
        val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(connection: SQLiteConnection) {
                connection.execSQL("ALTER TABLE `foods` ADD COLUMN `excludeFromSuggestions` INTEGER NOT NULL DEFAULT 0")
            }
        }

        /** 10: the unique barcode index on foods and the user/date index on meal_logs. */
        val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(connection: SQLiteConnection) {
                connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_foods_barcode` ON `foods` (`barcode`)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_meal_logs_user_date` ON `meal_logs` (`user`, `date`)")
            }
        }
    }
}
