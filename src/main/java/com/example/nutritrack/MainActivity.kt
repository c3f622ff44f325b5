/*
 * Hosts the whole Compose UI in one activity: inside the app theme it builds a navigation graph
 * that starts at the home screen and maps each route to a screen. Screens never hold the
 * controller; they get callbacks that navigate or pop the back stack. A food picked in search, the
 * scanner or the food database reaches the detail screen through state held in this composition
 * rather than as a route argument, so openFood must set that state before it navigates.
 */
package com.example.nutritrack

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.nutritrack.data.model.Food
import com.example.nutritrack.ui.fooddb.FoodDatabaseScreen
import com.example.nutritrack.ui.fooddetail.FoodDetailScreen
import com.example.nutritrack.ui.home.HomeScreen
import com.example.nutritrack.ui.log.DailyLogScreen
import com.example.nutritrack.ui.navigation.Routes
import com.example.nutritrack.ui.recipe.RecipeBuilderScreen
import com.example.nutritrack.ui.scanner.ScannerMode
import com.example.nutritrack.ui.scanner.ScannerScreen
import com.example.nutritrack.ui.search.SearchScreen
import com.example.nutritrack.ui.settings.SettingsScreen
import com.example.nutritrack.ui.suggestions.SuggestionsScreen
import com.example.nutritrack.ui.theme.NutriTrackTheme
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            NutriTrackTheme {
                val navController = rememberNavController()
                // The food that search, scanner or food database chose; FOOD_DETAIL shows it.
                var chosenFood by remember { mutableStateOf<Food?>(null) }
                // Assigning before navigate means the detail destination already sees this food
                // when it first composes.
                val openFood: (Food) -> Unit = {
                    chosenFood = it
                    navController.navigate(Routes.FOOD_DETAIL)
                }
                // Shared by every screen's onBack; popBackStack's Boolean result is discarded
                // here.
                val back: () -> Unit = { navController.popBackStack() }
                NavHost(navController = navController, startDestination = Routes.HOME) {
                    composable(Routes.HOME) {
                        // Home hands over a finished route string, so any route it emits must be
                        // declared in this graph; navigate throws IllegalArgumentException for an
                        // unknown route.
                        HomeScreen(onNavigate = { navController.navigate(it) })
                    }
                    composable(Routes.SEARCH) {
                        SearchScreen(onBack = back, onFoodSelected = openFood)
                    }
                    // The mode argument is the name of a ScannerMode entry; a missing value falls
                    // back to LOG_TO_DIARY, and valueOf throws for a string that names no entry.
                    composable(
                        Routes.SCANNER,
                        arguments = listOf(navArgument("mode") { type = NavType.StringType })
                    ) { entry ->
                        ScannerScreen(
                            mode = ScannerMode.valueOf(entry.arguments?.getString("mode") ?: ScannerMode.LOG_TO_DIARY.name),
                            onBack = back,
                            onFoodFound = openFood
                        )
                    }
                    composable(Routes.FOOD_DATABASE) {
                        FoodDatabaseScreen(
                            onBack = back,
                            onFoodSelected = openFood,
                            onCreateRecipe = { navController.navigate(Routes.RECIPE_BUILDER) },
                            onEditRecipe = { navController.navigate(Routes.RECIPE_BUILDER_EDIT.replace("{recipeId}", "$it")) },
                            onScan = { navController.navigate(Routes.SCANNER.replace("{mode}", ScannerMode.ADD_TO_DATABASE.name)) }
                        )
                    }
                    composable(Routes.RECIPE_BUILDER) {
                        RecipeBuilderScreen(recipeId = null, onBack = back)
                    }
                    composable(
                        Routes.RECIPE_BUILDER_EDIT,
                        arguments = listOf(navArgument("recipeId") { type = NavType.IntType })
                    ) { entry ->
                        RecipeBuilderScreen(recipeId = entry.arguments?.getInt("recipeId"), onBack = back)
                    }
                    composable(Routes.FOOD_DETAIL) {
                        // If no food has been chosen, the destination draws nothing.
                        chosenFood?.let { FoodDetailScreen(food = it, onBack = back) }
                    }
                    composable(Routes.DAILY_LOG) {
                        DailyLogScreen(onBack = back)
                    }
                    composable(Routes.SUGGESTIONS) {
                        SuggestionsScreen(onBack = back)
                    }
                    composable(Routes.SETTINGS) {
                        SettingsScreen(onBack = back)
                    }
                }
            }
        }
    }
}
