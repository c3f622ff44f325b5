/*
 * Builds a recipe through the food database screen and checks how its nutrition per 100 g is
 * derived and how an edit is stored. Two foods are first saved with sync. The builder then adds
 * them by search, with gram amounts and a cooked weight. After each save the test waits for the
 * builder to close and for the food list's refresh from the server to end. Only then does it read
 * the local food, the recipe's ingredients, and the stub server's foods and recipes. The edit must
 * keep the same local food id and leave exactly one server food row for the recipe.
 */
package com.example.nutritrack.recipe

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.nutritrack.AppTest
import com.example.nutritrack.data.model.Food
import com.example.nutritrack.sync.SyncWorker
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RecipeBuilderTest : AppTest() {
    private val repos = EntryPointAccessors.fromApplication(context, SyncWorker.SyncEntryPoint::class.java)

    /**
     * Fails unless exactly one local food has the recipe's name, so a duplicate made by the edit
     * or by the refresh would also fail here.
     */
    private fun recipeFood() = runBlocking { repos.foodRepository().getAllFoodsFlow().first() }.single { it.name == "Kanariis" }

    /**
     * Reads the ingredients of the single server recipe with that name as food-name-to-grams
     * pairs, in the order the server holds them.
     */
    private fun serverIngredients() = synchronized(server) {
        server.recipes.single { it["name"].asString == "Kanariis" }["ingredients"].asJsonArray
            .map { it.asJsonObject["food_name"].asString to it.asJsonObject["amount_g"].asDouble }
    }

    private fun addIngredient(query: String, name: String, grams: String) {
        // performTextReplacement overwrites the previous query, so each ingredient search starts
        // from a clean field.
        rule.onNodeWithText("Otsi koostisosa").performScrollTo().performTextReplacement(query)
        rule.onNodeWithText(name).performScrollTo().performClick()
        rule.onNodeWithText("Kogus (g)").performTextInput(grams)
        rule.onNodeWithText("Lisa").performClick()
    }

    /** The builder closes only once the save (and its push) is done. */
    private fun saveAndWaitForClose() {
        rule.onNodeWithText("Salvesta").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Otsi koostisosa").fetchSemanticsNodes().isEmpty() }
    }

    /** Waits until the food database's pull from the server (shown by its progress bar) is over. */
    private fun waitForRefresh() = rule.waitUntil(10_000) {
        // Any node carrying ProgressBarRangeInfo counts as the progress bar, so this waits until
        // no such node is shown.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty()
    }

    @Test
    fun recipeIsSavedWithNutritionPer100gAndEditedInPlace() {
        runBlocking {
            repos.foodRepository().saveFoodWithSync(Food(name = "Riis", caloriesPer100g = 130.0, carbsPer100g = 28.0, proteinPer100g = 2.7, fatPer100g = 0.3))
            repos.foodRepository().saveFoodWithSync(Food(name = "Kanafilee", caloriesPer100g = 110.0, carbsPer100g = 0.0, proteinPer100g = 23.0, fatPer100g = 1.5))
        }
        rule.onNodeWithText("Toiduandmebaas").performClick()
        rule.onNodeWithContentDescription("Lisa toit").performClick()
        rule.onNodeWithText("Loo uus toiduretsept").performClick()
        rule.onNodeWithText("Retsepti nimi").performTextInput("Kanariis")
        rule.onNodeWithText("Valmis roa kaal (g)").performTextInput("250")
        addIngredient("rii", "Riis", "200")
        addIngredient("kana", "Kanafilee", "100")
        // For the 250 g dish, 200 g of rice gives 260 kcal and 100 g of chicken gives 110 kcal, so
        // the value per 100 g is 370 / 2.5 = 148 kcal.
        waitForText("Kalorid: 148 kcal")
        saveAndWaitForClose()

        // (200 g rice + 100 g chicken) cooked down to 250 g
        waitForText("148 kcal / 100 g")
        waitForRefresh()
        val saved = recipeFood()
        assertTrue(saved.isRecipe)
        // Carbs are 56 / 2.5 = 22.4, protein is (5.4 + 23) / 2.5 = 11.36 and fat is (0.6 + 1.5) /
        // 2.5 = 0.84. Rounding to two decimals absorbs floating point error.
        assertEquals(listOf(148.0, 22.4, 11.36, 0.84),
            listOf(saved.caloriesPer100g, saved.carbsPer100g, saved.proteinPer100g, saved.fatPer100g).map { Math.round(it * 100) / 100.0 })
        assertTrue(synchronized(server) { server.foods.any { it["name"].asString == "Kanariis" && it["is_recipe"].asBoolean } })
        assertEquals(listOf("Riis" to 200.0, "Kanafilee" to 100.0), serverIngredients())

        rule.onNodeWithText("Kanariis").performClick()
        rule.onNodeWithText("Muuda koostisosi").performClick()
        waitForText("Kanafilee: 100 g")
        rule.onNodeWithText("Riis: 200 g").assertExists()
        // The assertions below expect only rice to remain, so the second remove button has to be
        // the chicken's.
        rule.onAllNodesWithContentDescription("Eemalda")[1].performClick()
        saveAndWaitForClose()

        // With rice alone, 260 kcal / 2.5 = 104 kcal per 100 g.
        waitForText("104 kcal / 100 g")
        waitForRefresh() // the food database's pull must keep the edit
        val edited = recipeFood()
        // The edit updates the same food row rather than creating a new one.
        assertEquals(saved.id, edited.id)
        assertEquals(104.0, edited.caloriesPer100g, 0.001)
        val ingredients = runBlocking { repos.recipeRepository().getIngredientsForRecipe(saved.recipeId!!) }
        assertEquals(listOf("Riis" to 200.0), ingredients.map { it.foodName to it.amountG })
        assertEquals(listOf("Riis" to 200.0), serverIngredients())
        // A single server food with the recipe's name, carrying the edited value, shows the push
        // replaced the old row instead of adding one.
        assertEquals(listOf(104.0), synchronized(server) { server.foods.filter { it["name"].asString == "Kanariis" }.map { it["calories_per_100g"].asDouble } })
    }
}
