/*
 * Reads four view-model flows: today's summary, the goals, a suggestion result and a one-shot
 * snackbar message. It shows each total beside its goal. After that comes the result's empty
 * reason if there is one, each single suggestion as a card, and the combination with its summed
 * gains. Every action is handed back to the view model. The screen itself only sums the
 * combination's gains and formats the numbers. The snackbar message is cleared through
 * snackbarShown once it has been shown.
 */
package com.example.nutritrack.ui.suggestions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.nutritrack.domain.suggestion.EmptyReason
import com.example.nutritrack.domain.suggestion.NutrientGains
import com.example.nutritrack.util.toCommaString

/**
 * Today's totals against the goals, single foods that fill the gaps (log or exclude each) and a
 * combination to log at once; when there is nothing to suggest, why.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SuggestionsScreen(
    onBack: () -> Unit,
    viewModel: SuggestionsViewModel = hiltViewModel()
) {
    val summary by viewModel.summary.collectAsState()
    val goals by viewModel.goals.collectAsState()
    val result by viewModel.result.collectAsState()
    val snackbarMessage by viewModel.snackbarMessage.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // A new non-null message starts a coroutine that suspends in showSnackbar until the snackbar
    // is dismissed or times out, then clears the message. If the message changes first, the effect
    // is cancelled and restarted, so snackbarShown is not called for the old one. The clearing to
    // null is what lets the same text show again later, because the key must change for the effect
    // to rerun.
    LaunchedEffect(snackbarMessage) {
        snackbarMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.snackbarShown()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Soovitused") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Tagasi")
                    }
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
            Text("Täna söödud / eesmärk", style = MaterialTheme.typography.titleMedium)
            // Calories are formatted with zero decimals; the other totals use toCommaString's
            // default.
            Text("Kalorid: ${summary.totalCalories.toCommaString(0)} / ${goals.calories} kcal")
            Text("Valk: ${summary.totalProtein.toCommaString()} / ${goals.protein} g")
            Text("Süsivesikud: ${summary.totalCarbs.toCommaString()} / ${goals.carbs} g")
            Text("Rasv: ${summary.totalFat.toCommaString()} / ${goals.fat} g")
            Text("Kiudained: ${summary.totalFiber.toCommaString()} / ${goals.fiber} g")
            // The last two rows carry the "(piir)" suffix. They are shown as ceilings rather than
            // targets, and CEILING_REACHED below refers to these same two nutrients.
            Text("Küllastunud rasv: ${summary.totalSaturatedFat.toCommaString()} / ${goals.saturatedFat} g (piir)")
            Text("Sool: ${summary.totalSalt.toCommaString()} / ${goals.salt} g (piir)")

            // The when is used as an expression over the enum, so adding an EmptyReason value
            // fails to compile until it gets a branch here. The reason text, the singles and the
            // combination section each check their own condition, so this code shows all of them
            // together if the result sets them all.
            result.emptyReason?.let { reason ->
                Text(
                    when (reason) {
                        EmptyReason.ALL_GOALS_MET -> "Kõik tänased eesmärgid on täidetud"
                        EmptyReason.CEILING_REACHED -> "Küllastunud rasva või soola tänane piir on täis, sobivat toitu ei leitud"
                        EmptyReason.NO_SUITABLE_FOOD -> "Andmebaasis pole toitu, mis tänaseid puudujääke sobivalt täidaks"
                    },
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.padding(top = 16.dp)
                )
            }

            if (result.singles.isNotEmpty()) {
                Text("Soovitatud toidud", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 16.dp))
            }
            // Each card's buttons act on their own suggestion. addToLog receives the whole
            // suggestion, including its grams, while excludeFood receives only the food.
            result.singles.forEach { suggestion ->
                Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Column(Modifier.padding(12.dp)) {
                        Text("${suggestion.food.name}, ${suggestion.grams} g", style = MaterialTheme.typography.titleSmall)
                        Text(gainsText(suggestion.gains), style = MaterialTheme.typography.bodySmall)
                        Row {
                            TextButton(onClick = { viewModel.addToLog(suggestion) }) { Text("Lisa päevikusse") }
                            TextButton(onClick = { viewModel.excludeFood(suggestion.food) }) { Text("Ära soovita") }
                        }
                    }
                }
            }

            if (result.combos.isNotEmpty()) {
                Text("Komplekt", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 16.dp))
                result.combos.forEach { Text("${it.food.name}, ${it.grams} g") }
                // The fold adds the gains field by field; for example, 100 kcal plus 50 kcal gives
                // 150 kcal. reduce throws on an empty list, which the isNotEmpty check above
                // excludes. The constructor takes carbs before protein, unlike the display order,
                // so the positional arguments must keep that order.
                Text(
                    gainsText(result.combos.map { it.gains }.reduce { a, b ->
                        NutrientGains(
                            a.calories + b.calories, a.carbs + b.carbs, a.protein + b.protein, a.fat + b.fat,
                            a.saturatedFat + b.saturatedFat, a.fiber + b.fiber, a.salt + b.salt
                        )
                    }),
                    style = MaterialTheme.typography.bodySmall
                )
                // The click passes the combos list from this composition as one batch.
                Button(onClick = { viewModel.addAllToLog(result.combos) }, modifier = Modifier.padding(top = 8.dp)) {
                    Text("Lisa kõik päevikusse")
                }
            }
        }
    }
}

/**
 * Calories get zero decimals, salt gets two, and the rest use the default. Saturated fat is part
 * of NutrientGains but is not printed in this line.
 */
private fun gainsText(g: NutrientGains): String =
    "+${g.calories.toCommaString(0)} kcal · valk ${g.protein.toCommaString()} g · süsivesikud ${g.carbs.toCommaString()} g · " +
        "rasv ${g.fat.toCommaString()} g · kiudained ${g.fiber.toCommaString()} g · sool ${g.salt.toCommaString(2)} g"
