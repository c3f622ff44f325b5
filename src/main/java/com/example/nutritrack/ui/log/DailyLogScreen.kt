/*
 * Lists the selected day's meal logs and lets the user move between days, delete an entry with
 * undo, or change an entry's grams. The day, its display text, the entries and the totals all
 * arrive as flows from the view model. This screen only calls the view model's day navigation,
 * deleteLog, undoDelete and updateAmount. Two pieces of state are local: the snackbar host with
 * its coroutine scope for the undo prompt, and logPendingEdit, the entry whose amount dialog is
 * open (null means closed).
 */
package com.example.nutritrack.ui.log

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.nutritrack.data.model.MealLog
import com.example.nutritrack.ui.common.SwipeRevealItem
import com.example.nutritrack.util.toCommaString
import com.example.nutritrack.util.toDecimalFieldText
import com.example.nutritrack.util.toDecimalOrNull
import java.time.LocalDate
import kotlinx.coroutines.launch

/**
 * One day's entries of the selected user with the day's totals. A swipe or long press deletes an
 * entry (undo in the snackbar); the long-press menu also changes its amount.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DailyLogScreen(
    onBack: () -> Unit,
    viewModel: DailyLogViewModel = hiltViewModel()
) {
    val logs by viewModel.logs.collectAsState()
    val selectedDate by viewModel.selectedDate.collectAsState()
    val dateText by viewModel.dateDisplayText.collectAsState()
    // Totals are read from the view model rather than summed here, and only five of them are
    // shown; fat and salt totals are not collected.
    val totalCalories by viewModel.totalCalories.collectAsState()
    val totalProtein by viewModel.totalProtein.collectAsState()
    val totalCarbs by viewModel.totalCarbs.collectAsState()
    val totalSaturatedFat by viewModel.totalSaturatedFat.collectAsState()
    val totalFiber by viewModel.totalFiber.collectAsState()
    // The host is remembered so the same one survives recompositions; the undo snackbar from a
    // delete is shown through it.
    val snackbarHostState = remember { SnackbarHostState() }
    // The scope is tied to this composable, so a snackbar still waiting for undo is cancelled when
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    var logPendingEdit by remember { mutableStateOf<MealLog?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Päevik") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Tagasi")
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(modifier = Modifier.padding(padding)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                IconButton(onClick = { viewModel.goToPreviousDay() }) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Eelmine päev")
                }
                Text(dateText, style = MaterialTheme.typography.titleMedium)
                // The jump-to-today button appears only on another day. LocalDate.now() is read on
                // each recomposition here, so the check follows the clock.
                if (selectedDate != LocalDate.now()) {
                    TextButton(onClick = { viewModel.goToToday() }) { Text("Tänasele") }
                }
                IconButton(onClick = { viewModel.goToNextDay() }) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Järgmine päev")
                }
            }
            Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text("Kokku: ${totalCalories.toCommaString()} kcal", style = MaterialTheme.typography.titleMedium)
                    Text("Valk ${totalProtein.toCommaString()} g · Süsivesikud ${totalCarbs.toCommaString()} g")
                    Text("Küllastunud rasv ${totalSaturatedFat.toCommaString()} g · Kiudained ${totalFiber.toCommaString()} g")
                }
            }
            // The empty-day text sits above the LazyColumn, which is still composed but has no
            // items.
            if (logs.isEmpty()) {
                Text(
                    "Sel päeval pole kirjeid",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(16.dp)
                )
            }
            LazyColumn {
                // Rows are keyed by log id, so each row keeps its own swipe state when other rows
                // are removed or the list changes.
                items(logs, key = { it.id }) { log ->
                    SwipeRevealItem(
                        onDelete = {
                            viewModel.deleteLog(log)
                            scope.launch {
                                // Only the latest delete can be undone, so an older snackbar goes.
                                snackbarHostState.currentSnackbarData?.dismiss()
                                // deleteLog has already been called before this point.
                                // showSnackbar suspends until the snackbar is dismissed, times out
                                // or has its action tapped.
                                val result = snackbarHostState.showSnackbar(
                                    "\"${log.foodName}\" kustutatud",
                                    actionLabel = "Võta tagasi",
                                    duration = SnackbarDuration.Long
                                )
                                // undoDelete gets no argument, so which entry comes back is left
                                // to the view model. A snackbar closed by a newer delete returns
                                // Dismissed and restores nothing.
                                if (result == SnackbarResult.ActionPerformed) viewModel.undoDelete()
                            }
                        },
                        onEdit = { logPendingEdit = log }
                    ) {
                        // The amount uses toDecimalFieldText, the same form the edit dialog starts
                        // from, and calories are shown with zero decimals.
                        ListItem(
                            headlineContent = { Text(log.foodName) },
                            supportingContent = { Text("${log.amountGrams.toDecimalFieldText()} g") },
                            trailingContent = { Text("${log.calories.toCommaString(0)} kcal") }
                        )
                    }
                }
            }
        }
    }

    // The dialog shows while logPendingEdit is set, and every way of closing it sets the value
    // back to null.
    logPendingEdit?.let { log ->
        var gramsText by remember(log) { mutableStateOf(log.amountGrams.toDecimalFieldText()) }
        // remember(log) resets the text to the entry's current amount whenever a different entry
        // is opened. The text is then parsed again on each recomposition.
        val grams = gramsText.toDecimalOrNull()
        // Save is enabled only for a parsed amount above zero, so "0" or empty text keeps it
        // disabled. On save the dialog closes right after updateAmount is called and does not wait
        // for the update.
        AlertDialog(
            onDismissRequest = { logPendingEdit = null },
            title = { Text("Muuda kogust") },
            text = {
                OutlinedTextField(
                    value = gramsText,
                    onValueChange = { gramsText = it },
                    label = { Text("Kogus (g)") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
            },
            confirmButton = {
                TextButton(
                    onClick = { viewModel.updateAmount(log, grams!!); logPendingEdit = null },
                    enabled = grams != null && grams > 0
                ) { Text("Salvesta") }
            },
            dismissButton = {
                TextButton(onClick = { logPendingEdit = null }) { Text("Loobu") }
            }
        )
    }
}
