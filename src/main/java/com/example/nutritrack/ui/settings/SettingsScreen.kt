/*
 * Keeps local, editable copies of the server URL, the API key and the seven goal values. Each copy
 * is remembered against the stored value it came from, so a new stored value replaces any unsaved
 * edits. The goal texts are parsed again on every recomposition. A text that fails to parse marks
 * its field as an error and disables the goals save button. The three buttons call three separate
 * view-model methods, so saving one setting leaves the others' edits unsaved.
 */
package com.example.nutritrack.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.nutritrack.data.model.NutritionGoals

// In the order of NutritionGoals' constructor.
private val GOAL_LABELS = listOf(
    "Kalorid (kcal)", "Valk (g)", "Süsivesikud (g)", "Rasv (g)",
    "Küllastunud rasv (g)", "Kiudained (g)", "Sool (g)"
)

/**
 * Server URL and API key, each saved on its own, and the selected user's seven daily goals as whole
 * numbers; a goal that does not parse keeps the save button disabled. The fields start again from
 * the stored values whenever those change (a save, or the goals pulled from the server).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel()
) {
    val selectedUser by viewModel.selectedUser.collectAsState()
    val serverUrl by viewModel.serverUrl.collectAsState()
    val apiKey by viewModel.apiKey.collectAsState()
    val goals by viewModel.goals.collectAsState()
    // When serverUrl emits a different value, the remembered state is recreated and the typed url
    // is reset to it. If a save stores the same text, nothing is reset.
    var url by remember(serverUrl) { mutableStateOf(serverUrl) }
    var key by remember(apiKey) { mutableStateOf(apiKey) }
    // The order here must match GOAL_LABELS and the index order used when building NutritionGoals
    // on save: index 0 is calories and index 6 is salt. Reordering one list without the others
    // puts values under the wrong labels or into the wrong fields. toMutableStateList makes
    // values[i] = it trigger a recomposition.
    val values = remember(goals) {
        listOf(goals.calories, goals.protein, goals.carbs, goals.fat, goals.saturatedFat, goals.fiber, goals.salt)
            .map { it.toString() }.toMutableStateList()
    }
    // toIntOrNull turns "12" into 12 and "-5" into -5. It turns "", "12.5", "abc" and " 12" into
    // null, because it accepts neither decimals nor surrounding spaces.
    val parsed = values.map { it.toIntOrNull() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Seaded") },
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
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("Server", style = MaterialTheme.typography.titleMedium)
            OutlinedTextField(
                value = url,
                onValueChange = { url = it },
                label = { Text("Serveri aadress") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            // The url is saved exactly as typed; nothing in this screen trims or checks it.
            Button(onClick = { viewModel.saveServerUrl(url) }, modifier = Modifier.fillMaxWidth()) {
                Text("Salvesta aadress")
            }
            OutlinedTextField(
                value = key,
                onValueChange = { key = it },
                label = { Text("API võti") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            // Like the URL, the key is saved as typed, and separately from the URL.
            Button(onClick = { viewModel.saveApiKey(key) }, modifier = Modifier.fillMaxWidth()) {
                Text("Salvesta võti")
            }
            Text("Päeva eesmärgid: $selectedUser", style = MaterialTheme.typography.titleMedium)
            // GOAL_LABELS sets how many fields there are. values and parsed are read at the same
            // index i, so all three lists must have seven entries.
            GOAL_LABELS.forEachIndexed { i, label ->
                OutlinedTextField(
                    value = values[i],
                    onValueChange = { values[i] = it },
                    label = { Text(label) },
                    isError = parsed[i] == null,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // The button is only enabled when no entry of parsed is null. Its onClick therefore
            // never meets a null, and the "?: 0" fallback only satisfies the type.
            Button(
                onClick = {
                    val goalValues = parsed.map { it ?: 0 }
                    viewModel.saveGoals(NutritionGoals(goalValues[0], goalValues[1], goalValues[2], goalValues[3], goalValues[4], goalValues[5], goalValues[6]))
                },
                enabled = parsed.none { it == null },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Salvesta eesmärgid")
            }
        }
    }
}
