/*
 * Shows one food's per-100 g values, takes grams as text and a log date stepped a day at a time,
 * previews what those grams give and asks the view model to store the log. The typed text and the
 * date live only in this composable's remembered state. The grams are parsed from the text on
 * every recomposition, and the result gates both the preview and the save button. The view model's
 * saved flag drives the exit: when it turns true the screen clears it and then calls onBack.
 */
package com.example.nutritrack.ui.fooddetail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import com.example.nutritrack.util.toDecimalOrNull
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * One food: its values per 100 g, a grams field and the date to log it for (today unless
 * changed), what those grams give, and a save that goes back once the log is stored.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FoodDetailScreen(
    food: Food,
    onBack: () -> Unit,
    viewModel: FoodDetailViewModel = hiltViewModel()
) {
    // saved comes from the view model and is the only sign this screen gets that the log was
    // stored.
    val saved by viewModel.saved.collectAsState()
    // The raw text is kept rather than a number, so text that does not parse yet can stay in the
    // field while grams is null for it.
    var gramsText by remember { mutableStateOf("") }
    // LocalDate.now() is read only when first remembered, so the date stays fixed while the screen
    // stays up, even past midnight.
    var date by remember { mutableStateOf(LocalDate.now()) }
    val grams = gramsText.toDecimalOrNull()
    // canSave is false for null (empty or unparseable text), zero and negatives: "0" gives false
    // and "150" gives true. The preview and the button both depend on it, so the later grams!!
    // reads happen only while grams is non-null.
    val canSave = grams != null && grams > 0

    // Keyed on saved. When it turns true the flag is reset first and the screen then leaves; a
    // false value does nothing.
    LaunchedEffect(saved) {
        if (saved) {
            viewModel.resetSaved()
            onBack()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(food.name) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Tagasi")
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("100 g kohta", style = MaterialTheme.typography.titleMedium)
            // The arguments are positional Doubles in the order calories, protein, carbs, fat,
            // saturated fat, fiber, salt. Swapping two still compiles but puts values under the
            // wrong labels.
            NutritionLines(
                food.caloriesPer100g, food.proteinPer100g, food.carbsPer100g, food.fatPer100g,
                food.saturatedFatPer100g, food.fiberPer100g, food.saltPer100g
            )
            OutlinedTextField(
                value = gramsText,
                onValueChange = { gramsText = it },
                label = { Text("Kogus (g)") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier.fillMaxWidth()
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Moves the date one day back; neither direction has a bound.
                IconButton(onClick = { date = date.minusDays(1) }) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Eelmine päev")
                }
                // Today's date shows as a word and any other date in dd.MM.yyyy form. Here
                // LocalDate.now() is read again on each recomposition.
                Text(
                    if (date == LocalDate.now()) "Täna" else date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")),
                    style = MaterialTheme.typography.titleMedium
                )
                IconButton(onClick = { date = date.plusDays(1) }) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Järgmine päev")
                }
            }
            if (canSave) {
                // The text is trimmed so that spaces typed around the number are not echoed in the
                // heading; the figures below come from the parsed grams.
                Text("${gramsText.trim()} g annab", style = MaterialTheme.typography.titleMedium)
                // These values come from Food's calculate methods for the parsed grams, in the
                // same order as the per-100 g lines above.
                NutritionLines(
                    food.calculateCalories(grams!!), food.calculateProtein(grams), food.calculateCarbs(grams),
                    food.calculateFat(grams), food.calculateSaturatedFat(grams), food.calculateFiber(grams),
                    food.calculateSalt(grams)
                )
            }
            // saveLog gets the food, the parsed grams and the chosen date. The screen leaves only
            // when the saved flag comes back, not on the click itself.
            Button(
                onClick = { viewModel.saveLog(food, grams!!, date) },
                enabled = canSave,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Lisa päevikusse")
            }
        }
    }
}

/**
 * Prints six lines for seven values, with saturated fat folded into the fat line; every value uses
 * toCommaString with its default argument.
 */
@Composable
private fun NutritionLines(
    calories: Double, protein: Double, carbs: Double, fat: Double,
    saturatedFat: Double, fiber: Double, salt: Double
) {
    Text("Kalorid: ${calories.toCommaString()} kcal")
    Text("Valk: ${protein.toCommaString()} g")
    Text("Süsivesikud: ${carbs.toCommaString()} g")
    Text("Rasv: ${fat.toCommaString()} g (küllastunud ${saturatedFat.toCommaString()} g)")
    Text("Kiudained: ${fiber.toCommaString()} g")
    Text("Sool: ${salt.toCommaString()} g")
}
