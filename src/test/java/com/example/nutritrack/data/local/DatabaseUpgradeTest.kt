/*
 * Builds a version 3 database file by hand with raw SQLite, with two foods and two meal logs. It
 * then opens the file through AppModule.provideDatabase and checks that the DAOs return the same
 * rows as entity values. The raw file must be written and closed before provideDatabase opens it.
 */
package com.example.nutritrack.data.local

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.example.nutritrack.data.local.entities.FoodEntity
import com.example.nutritrack.data.local.entities.MealLogEntity
import com.example.nutritrack.di.AppModule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric supplies an Android context and a working SQLite, so this runs as a local test.
 */
@RunWith(RobolectricTestRunner::class)
class DatabaseUpgradeTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** Version 3 as NutriTrackDatabase describes it; the upgraded rows take the entities' defaults. */
    @Test
    fun version3DatabaseOpensAtVersion10WithItsRows() = runBlocking {
        // The file name must match the one provideDatabase opens; otherwise a new, empty database
        // would be created and the assertions would fail. mkdirs is needed because the databases
        // folder may not exist yet.
        val file = context.getDatabasePath("nutritrack.db").apply { parentFile!!.mkdirs() }
        // use closes the handle, so the file is complete on disk before Room opens it.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE foods (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, barcode TEXT, name TEXT NOT NULL, caloriesPer100g REAL NOT NULL, carbsPer100g REAL NOT NULL, proteinPer100g REAL NOT NULL, fatPer100g REAL NOT NULL, saturatedFatPer100g REAL NOT NULL, fiberPer100g REAL NOT NULL, saltPer100g REAL NOT NULL)")
            db.execSQL("CREATE TABLE meal_logs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user TEXT NOT NULL, date TEXT NOT NULL, foodName TEXT NOT NULL, amountGrams REAL NOT NULL, calories REAL NOT NULL, carbs REAL NOT NULL, protein REAL NOT NULL, fat REAL NOT NULL, saturatedFat REAL NOT NULL, fiber REAL NOT NULL, salt REAL NOT NULL)")
            db.execSQL("INSERT INTO foods VALUES (1, '4740001', 'Kohupiim', 98, 3.5, 18, 0.5, 0.3, 0, 0.1), (2, NULL, 'Kaerahelbed', 370, 60, 13, 7, 1.2, 10, 0)")
            db.execSQL("INSERT INTO meal_logs VALUES (1, 'Alex', '2024-05-01', 'Kohupiim', 200, 196, 7, 36, 1, 0.6, 0, 0.2), (2, 'Robin', '2024-05-01', 'Kaerahelbed', 50, 185, 30, 6.5, 3.5, 0.6, 5, 0)")
            // Setting version writes SQLite's user_version. That stored number is what makes the
            // opener treat the file as version 3.
            db.version = 3
        }
        val db = AppModule.provideDatabase(context)
        // The expected list puts id 2 before id 1, so this assertion also depends on the order
        // getAllFlow returns; here that order is consistent with ascending name.
        assertEquals(
            listOf(
                FoodEntity(2, null, "Kaerahelbed", 370.0, 60.0, 13.0, 7.0, 1.2, 10.0, 0.0),
                FoodEntity(1, "4740001", "Kohupiim", 98.0, 3.5, 18.0, 0.5, 0.3, 0.0, 0.1),
            ),
            db.foodDao().getAllFlow().first()
        )
        // Each user's logs are read separately, which checks that the user and date columns still
        // filter after opening.
        assertEquals(
            listOf(MealLogEntity(1, "Alex", "2024-05-01", "Kohupiim", 200.0, 196.0, 7.0, 36.0, 1.0, 0.6, 0.0, 0.2)),
            db.mealLogDao().getByUserAndDateOnce("Alex", "2024-05-01")
        )
        assertEquals(
            listOf(MealLogEntity(2, "Robin", "2024-05-01", "Kaerahelbed", 50.0, 185.0, 30.0, 6.5, 3.5, 0.6, 5.0, 0.0)),
            db.mealLogDao().getByUserAndDateOnce("Robin", "2024-05-01")
        )
        // Closing releases the file before the next test runs.
        db.close()
    }
}
