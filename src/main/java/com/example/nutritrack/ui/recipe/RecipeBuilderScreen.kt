/*
 * Edits a recipe through the view model. The name, finished-weight and search fields write
 * straight into the view model's mutable flows, and the ingredients, search results, per-100 g
 * nutrition and save-enabled flag are read back from it. When recipeId is not null, the recipe is
 * loaded for editing. Picking a search result opens a grams dialog held in local state, and
 * confirming it calls addIngredient. saveRecipe starts a save, and the saveResult stream finishes
 * it by either going back or showing a failure snackbar.
 */
package com.example.nutritrack.ui.recipe

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.nutritrack.data.model.Food
import com.example.nutritrack.util.toCommaString
import com.example.nutritrack.util.toDecimalFieldText
import com.example.nutritrack.util.toDecimalOrNull

/**
 * New recipe (recipeId null) or editing one: name, finished weight, ingredients picked from the
 * search with their grams, the dish's nutrition per 100 g, and save.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecipeBuilderScreen(
    recipeId: Int?,
    onBack: () -> Unit,
    viewModel: RecipeBuilderViewModel = hiltViewModel()
) {
    // The text fields write to these flows through value and display them back, so the view model
    // holds the only copy of the typed text.
    val name by viewModel.recipeName.collectAsState()
    val weight by viewModel.finishedWeightInput.collectAsState()
    val ingredients by viewModel.ingredients.collectAsState()
    val query by viewModel.ingredientSearchQuery.collectAsState()
    val results by viewModel.ingredientSearchResults.collectAsState()
    // Collected here also because saveRecipe reads its current value.
    val nutrition by viewModel.calculatedNutrition.collectAsState()
    val saveEnabled by viewModel.isSaveEnabled.collectAsState()
    // This holds the food picked from the results; a non-null value means the amount dialog is
    // open.
    var pickedFood by remember { mutableStateOf<Food?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on recipeId, so loadForEdit runs once per id and again only if the id changes. A new
    // recipe (null) loads nothing.
    LaunchedEffect(recipeId) { recipeId?.let { viewModel.loadForEdit(it) } }
    // This collector starts once for the life of this composable and handles each result in turn.
    // A true result leaves the screen. A false result shows a snackbar and suspends until the
    // snackbar closes, and only then is the next result taken.
    LaunchedEffect(Unit) {
        viewModel.saveResult.collect { ok ->
            if (ok) onBack() else snackbarHostState.showSnackbar("Retsepti salvestamine ebaõnnestus")
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (recipeId == null) "Uus retsept" else "Muuda retsepti") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Tagasi")
                    }
                },
                actions = {
                    TextButton(onClick = { viewModel.saveRecipe() }, enabled = saveEnabled) { Text("Salvesta") }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp)
        ) {
            OutlinedTextField(
                value = name,
                onValueChange = { viewModel.recipeName.value = it },
                label = { Text("Retsepti nimi") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = weight,
                onValueChange = { viewModel.finishedWeightInput.value = it },
                label = { Text("Valmis roa kaal (g)") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
            )

            Text("Koostisosad", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 16.dp))
            if (ingredients.isEmpty()) {
                Text("Koostisosi pole veel lisatud", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Rows are addressed by their list index, and that index is what removeIngredient
            // receives.
            ingredients.forEachIndexed { index, ing ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("${ing.foodName}: ${ing.amountG.toDecimalFieldText()} g", modifier = Modifier.weight(1f))
                    IconButton(onClick = { viewModel.removeIngredient(index) }) {
                        Icon(Icons.Default.Delete, contentDescription = "Eemalda")
                    }
                }
            }

            // This block shows only while calculatedNutrition is non-null. Calories use zero
            // decimals, salt uses two, and the other values use toCommaString's default.
            nutrition?.let { n ->
                Text("Toiteväärtus 100 g kohta", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 16.dp))
                Text("Kalorid: ${n.calories.toCommaString(0)} kcal")
                Text("Süsivesikud: ${n.carbs.toCommaString()} g · Valk: ${n.protein.toCommaString()} g · Rasv: ${n.fat.toCommaString()} g")
                Text("Küllastunud rasv: ${n.saturatedFat.toCommaString()} g · Kiudained: ${n.fiber.toCommaString()} g · Sool: ${n.salt.toCommaString(2)} g")
            }

            // Only the query is written here; the foods listed below are read from
            // ingredientSearchResults.
            OutlinedTextField(
                value = query,
                onValueChange = { viewModel.ingredientSearchQuery.value = it },
                label = { Text("Otsi koostisosa") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp)
            )
            // A tap on a result only records the picked food; no ingredient is added until the
            // dialog is confirmed.
            results.forEach { food ->
                ListItem(
                    headlineContent = { Text(food.name) },
                    supportingContent = { Text("${food.caloriesPer100g.toCommaString(0)} kcal / 100 g") },
                    modifier = Modifier.clickable { pickedFood = food }
                )
            }
        }
    }

    // remember(food) starts the grams text empty for each newly picked food.
    pickedFood?.let { food ->
        var grams by remember(food) { mutableStateOf("") }
        // amount is null for empty or unparseable text. Add is enabled only above zero, so the 0.0
        // fallback in the click is not reached while the button is enabled. For example, "250"
        // adds 250 g and closes the dialog.
        val amount = grams.toDecimalOrNull()
        AlertDialog(
            onDismissRequest = { pickedFood = null },
            title = { Text(food.name) },
            text = {
                OutlinedTextField(
                    value = grams,
                    onValueChange = { grams = it },
                    label = { Text("Kogus (g)") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true
                )
            },
            confirmButton = {
                TextButton(
                    onClick = { viewModel.addIngredient(food, amount ?: 0.0); pickedFood = null },
                    enabled = amount != null && amount > 0
                ) { Text("Lisa") }
            },
            dismissButton = { TextButton(onClick = { pickedFood = null }) { Text("Loobu") } }
        )
    }
}
