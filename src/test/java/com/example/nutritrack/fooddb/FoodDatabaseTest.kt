/*
 * Drives the running app against the stub server through the food database screen. It seeds two
 * server foods, adds a third by hand, then tries a delete and a barcode change that must both be
 * refused, and an exclusion that must stick. Outcomes are checked on screen, in the local
 * repositories reached through the Hilt entry point, and in the server's food list. The steps
 * share state and depend on running in this order.
 */
package com.example.nutritrack.fooddb

import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.example.nutritrack.AppTest
import com.example.nutritrack.data.model.NutritionPer100g
import com.example.nutritrack.data.repository.RecipeIngredientInput
import com.example.nutritrack.sync.SyncWorker
import com.google.gson.JsonParser
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FoodDatabaseTest : AppTest() {
    /**
     * The test reuses SyncWorker's entry point to reach the repositories in the application's Hilt
     * graph, so nothing is injected into the test itself.
     */
    private val repos = EntryPointAccessors.fromApplication(context, SyncWorker.SyncEntryPoint::class.java)

    /**
     * single throws if no food or more than one food has the name, so every lookup also asserts
     * that the name exists and is unique.
     */
    private fun local(name: String) = runBlocking { repos.foodRepository().getAllFoodsFlow().first() }.single { it.name == name }

    /**
     * A long press on the row opens its menu, and the named action item is then clicked.
     */
    private fun menu(food: String, action: String) {
        rule.onNodeWithText(food).performTouchInput { longClick() }
        rule.onNodeWithText(action).performClick()
    }

    @Test
    fun listsAddsAndGuardsFoods() {
        // server.foods is accessed under the server's monitor here and in the wait below.
        synchronized(server) {
            listOf(
                """{"id":101,"barcode":"4740000000101","name":"Tatar","calories_per_100g":343,"carbs_per_100g":72,"protein_per_100g":13,"fat_per_100g":3.4}""",
                """{"id":102,"barcode":"4740000000102","name":"Piim","calories_per_100g":60,"carbs_per_100g":4.7,"protein_per_100g":3.2,"fat_per_100g":3.5}"""
            ).forEach { server.foods.add(JsonParser.parseString(it).asJsonObject) }
        }
        rule.onNodeWithText("Toiduandmebaas").performClick()
        waitForText("Tatar")
        waitForText("Piim")

        rule.onNodeWithContentDescription("Lisa toit").performClick()
        rule.onNodeWithText("Lisa käsitsi").performClick()
        rule.onNodeWithText("Nimi").performTextInput("Kaerahelbed")
        // The comma in "372,5" is a decimal separator; the assertion below expects it to be stored
        // as 372.5.
        rule.onNodeWithText("Kalorid (kcal / 100 g)").performTextInput("372,5")
        rule.onNodeWithText("Salvesta").performScrollTo().performClick()
        waitForText("Kaerahelbed")
        // This wait confirms the new food reached the server, not just the screen.
        rule.waitUntil(10_000) { synchronized(server) { server.foods.any { it["name"].asString == "Kaerahelbed" } } }
        assertEquals(372.5, local("Kaerahelbed").caloriesPer100g, 0.0)

        // The recipe is saved directly through the repository so that Tatar is in use by a recipe
        // before the delete attempt.
        runBlocking {
            repos.recipeRepository().saveRecipe(
                "Tatrapuder", 300.0, listOf(RecipeIngredientInput(local("Tatar").id, 100.0)),
                NutritionPer100g(120.0, 25.0, 4.0, 1.0, 0.2, 1.0, 0.1)
            )
        }
        // The menu's "Kustuta" is followed by the dialog's own "Kustuta" button. The local lookup
        // afterwards throws if Tatar was deleted after all.
        menu("Tatar", "Kustuta")
        rule.onNodeWithText("Kustuta").performClick()
        waitForText("seda kasutatakse retseptis: Tatrapuder")
        rule.onNodeWithText("OK").performClick()
        local("Tatar")

        menu("Piim", "Muuda")
        // Piim is given Tatar's barcode, so the save must be refused and Piim's stored barcode
        // must stay unchanged.
        rule.onNodeWithText("Triipkood").performTextReplacement("4740000000101")
        rule.onNodeWithText("Salvesta muudatused").performScrollTo().performClick()
        waitForText("Toitu ei saa muuta")
        rule.onNodeWithText("OK").performClick()
        assertEquals("4740000000102", local("Piim").barcode)

        // Excluding Piim must show the "Ei soovitata" label and set excludeFromSuggestions in the
        // local copy.
        menu("Piim", "Ära soovita")
        waitForText("Ei soovitata")
        assertTrue(local("Piim").excludeFromSuggestions)
    }
}
