/*
 * Shows a searchable, filterable and sortable list of foods from FoodDatabaseViewModel and routes
 * each user action on a row to the view model or to a caller callback. Screen data arrives from
 * the view model's flows through collectAsState, and the search box, chips and sort menu write
 * straight back into those flows, so the view model decides what `foods` contains. Locally
 * remembered state only picks which dialog, sheet or menu is open. All the dialogs and sheets are
 * composed after the Scaffold as siblings, each one shown while its nullable state or flag is set
 * and hidden again by clearing it.
 */
package com.example.nutritrack.ui.fooddb

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.nutritrack.data.model.Food
import com.example.nutritrack.ui.common.FoodEntrySheet

/**
 * Opt-in is needed for the experimental Material 3 TopAppBar. Each optional callback also switches
 * a feature: a null onCreateRecipe hides the whole add button and its menu, a null onScan drops
 * only the barcode item, and a null onFoodSelected or onEditRecipe makes the matching
 * recipe-dialog button close the dialog without doing anything else.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FoodDatabaseScreen(
    onBack: () -> Unit,
    onFoodSelected: ((Food) -> Unit)? = null,
    onCreateRecipe: (() -> Unit)? = null,
    onEditRecipe: ((Int) -> Unit)? = null,
    onScan: (() -> Unit)? = null,
    viewModel: FoodDatabaseViewModel = hiltViewModel()
) {
    // These are read with collectAsState without an initial value, so the properties are
    // StateFlows. Assigning a value equal to the current one emits nothing and causes no
    // recomposition.
    val foods by viewModel.foods.collectAsState()
    val searchQuery by viewModel.searchQuery.collectAsState()
    val typeFilter by viewModel.typeFilter.collectAsState()
    val sortOrder by viewModel.sortOrder.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val deleteBlockedMessage by viewModel.deleteBlockedMessage.collectAsState()
    val editBlockedMessage by viewModel.editBlockedMessage.collectAsState()
    // Purely local UI state held with remember. It resets whenever the screen leaves composition
    // and is never shared with the view model.
    var fabExpanded by remember { mutableStateOf(false) }
    var sortMenuExpanded by remember { mutableStateOf(false) }
    // Each non-null Food here opens its own dialog or sheet for that food. Setting it back to null
    // closes it.
    var recipeDialogFood by remember { mutableStateOf<Food?>(null) }
    var foodPendingDelete by remember { mutableStateOf<Food?>(null) }
    var foodPendingEdit by remember { mutableStateOf<Food?>(null) }
    var showManualAdd by remember { mutableStateOf(false) }
    val listState = rememberLazyListState()

    // Keyed on Unit, so it runs once each time the screen enters composition and not on
    // recomposition. It is cancelled if the screen leaves while it is still running.
    LaunchedEffect(Unit) { viewModel.refreshFromServer() }

    // Restarts whenever any of the three keys changes and jumps back to the first row, so a new
    // result list is not shown at the old scroll offset. For example, if the user is at row 40 and
    // switches to calories descending, the list shows row 0. It also runs once on first
    // composition, when the list is already at the top.
    LaunchedEffect(searchQuery, typeFilter, sortOrder) {
        listState.scrollToItem(0)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Andmebaas") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Tagasi")
                    }
                }
            )
        },
        floatingActionButton = {
            if (onCreateRecipe != null) {
                // The Box gives the DropdownMenu an anchor, so the menu opens at the button
                // instead of at the Scaffold edge.
                Box(contentAlignment = Alignment.TopStart) {
                    FloatingActionButton(onClick = { fabExpanded = true }) {
                        Icon(Icons.Default.Add, contentDescription = "Lisa toit")
                    }
                    DropdownMenu(
                        expanded = fabExpanded,
                        onDismissRequest = { fabExpanded = false }
                    ) {
                        // Each item closes the menu before acting, so the menu is not left open
                        // when the callback navigates away.
                        DropdownMenuItem(
                            text = { Text("Loo uus toiduretsept") },
                            onClick = { fabExpanded = false; onCreateRecipe() }
                        )
                        DropdownMenuItem(
                            text = { Text("Lisa käsitsi") },
                            onClick = { fabExpanded = false; showManualAdd = true }
                        )
                        // The scan item is the only optional entry. The recipe and manual-add
                        // items are always present once the button itself is shown.
                        if (onScan != null) {
                            DropdownMenuItem(
                                text = { Text("Skanneeri triipkood") },
                                onClick = { fabExpanded = false; onScan() }
                            )
                        }
                    }
                }
            }
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding)) {
            // Search bar — always visible
            OutlinedTextField(
                value = searchQuery,
                onValueChange = { viewModel.searchQuery.value = it },
                placeholder = { Text("Otsi toitu...") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                trailingIcon = {
                    if (searchQuery.isNotBlank()) {
                        // Clearing writes an empty query into the flow, which also restarts the
                        // scroll-to-top effect because searchQuery is one of its keys.
                        IconButton(onClick = { viewModel.searchQuery.value = "" }) {
                            Icon(Icons.Default.Clear, contentDescription = "Tühjenda")
                        }
                    }
                },
                singleLine = true,
                shape = MaterialTheme.shapes.medium,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            )

            // Filter chips + sort menu
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Clicking the chip that is already selected writes the same value. The StateFlow
                // does not emit it, so the list does not scroll back to the top.
                FilterChip(
                    selected = typeFilter == FoodTypeFilter.ALL,
                    onClick = { viewModel.typeFilter.value = FoodTypeFilter.ALL },
                    label = { Text("Kõik") }
                )
                FilterChip(
                    selected = typeFilter == FoodTypeFilter.RECIPES_ONLY,
                    onClick = { viewModel.typeFilter.value = FoodTypeFilter.RECIPES_ONLY },
                    label = { Text("Retseptid") }
                )
                FilterChip(
                    selected = typeFilter == FoodTypeFilter.FOODS_ONLY,
                    onClick = { viewModel.typeFilter.value = FoodTypeFilter.FOODS_ONLY },
                    label = { Text("Toidud") }
                )
                // The weighted spacer takes up the leftover width and pushes the sort button to
                // the end of the row.
                Spacer(Modifier.weight(1f))
                // Sort dropdown
                Box(contentAlignment = Alignment.TopStart) {
                    IconButton(onClick = { sortMenuExpanded = true }) {
                        Icon(Icons.AutoMirrored.Filled.Sort, contentDescription = "Sorteeri")
                    }
                    DropdownMenu(
                        expanded = sortMenuExpanded,
                        onDismissRequest = { sortMenuExpanded = false }
                    ) {
                        // Every sort item sets the order and then closes the menu. The check mark
                        // marks whichever order is currently in the flow, so exactly one item
                        // shows it.
                        DropdownMenuItem(
                            text = { Text("Nimi A-Z") },
                            onClick = { viewModel.sortOrder.value = FoodSortOrder.NAME_ASC; sortMenuExpanded = false },
                            trailingIcon = {
                                if (sortOrder == FoodSortOrder.NAME_ASC) {
                                    Icon(Icons.Default.Check, contentDescription = null)
                                }
                            }
                        )
                        DropdownMenuItem(
                            text = { Text("Lisamiskuupäev") },
                            onClick = { viewModel.sortOrder.value = FoodSortOrder.DATE_ADDED_DESC; sortMenuExpanded = false },
                            trailingIcon = {
                                if (sortOrder == FoodSortOrder.DATE_ADDED_DESC) {
                                    Icon(Icons.Default.Check, contentDescription = null)
                                }
                            }
                        )
                        DropdownMenuItem(
                            text = { Text("Kalorid: kõrgem ees") },
                            onClick = { viewModel.sortOrder.value = FoodSortOrder.CALORIES_DESC; sortMenuExpanded = false },
                            trailingIcon = {
                                if (sortOrder == FoodSortOrder.CALORIES_DESC) {
                                    Icon(Icons.Default.Check, contentDescription = null)
                                }
                            }
                        )
                        DropdownMenuItem(
                            text = { Text("Kalorid: madalam ees") },
                            onClick = { viewModel.sortOrder.value = FoodSortOrder.CALORIES_ASC; sortMenuExpanded = false },
                            trailingIcon = {
                                if (sortOrder == FoodSortOrder.CALORIES_ASC) {
                                    Icon(Icons.Default.Check, contentDescription = null)
                                }
                            }
                        )
                    }
                }
            }

            // The progress bar is drawn above the content and does not replace it. While loading,
            // the current list or the empty message stays visible underneath.
            if (isLoading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }

            // Only the list is empty here. The search field and chips above stay usable so the
            // user can widen the query.
            if (foods.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // An empty list with no query and the ALL filter is taken to mean an empty
                        // database. With a blank query and the RECIPES_ONLY filter the second
                        // message is shown. With any non-blank query, whatever the filter, the
                        // third message is shown.
                        val isEmptyDb = searchQuery.isBlank() && typeFilter == FoodTypeFilter.ALL
                        Text(
                            text = when {
                                isEmptyDb -> "Andmebaasis pole toite"
                                searchQuery.isBlank() -> "Filtriga ei leitud ühtegi kirjet"
                                else -> "Otsing ei andnud tulemusi"
                            },
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyLarge
                        )
                        // The scan hint appears only in the empty-database case, because only
                        // there would adding items change the result.
                        if (isEmptyDb) {
                            Spacer(Modifier.height(8.dp))
                            Text(
                                "Skaneeri tooteid lisamiseks",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    }
                }
            } else {
                // This is the same listState the scroll effect drives, which is why that effect
                // can reset this list.
                LazyColumn(
                    state = listState,
                    contentPadding = PaddingValues(vertical = 8.dp)
                ) {
                    // Rows are keyed by id, so a row keeps its state and the scroll position
                    // follows the same item when the list is re-sorted. Ids must be unique within
                    // the list, because duplicate keys make LazyColumn throw. Edit, recipe and
                    // delete only set local state to open a dialog, while the favourite toggle
                    // goes straight to the view model.
                    items(foods, key = { it.id }) { food ->
                        FoodDatabaseListItem(
                            food = food,
                            onFoodSelected = onFoodSelected,
                            onEdit = { foodPendingEdit = food },
                            onToggleFavourite = { viewModel.toggleExcludeFromSuggestions(food) },
                            onOpenRecipe = { recipeDialogFood = food },
                            onDelete = { foodPendingDelete = food }
                        )
                    }
                }
            }
        }
    }

    // Confirming calls deleteFood and then closes this dialog right away. If the view model
    // refuses the delete, its deleteBlockedMessage opens the separate dialog below.
    foodPendingDelete?.let { food ->
        AlertDialog(
            onDismissRequest = { foodPendingDelete = null },
            title = { Text("Kustuta toit?") },
            text = { Text("Kas soovid kustutada \"${food.name}\"? Seda ei saa tagasi võtta.") },
            confirmButton = {
                TextButton(onClick = { viewModel.deleteFood(food); foodPendingDelete = null }) { Text("Kustuta") }
            },
            dismissButton = {
                TextButton(onClick = { foodPendingDelete = null }) { Text("Loobu") }
            }
        )
    }

    // The message is owned by the view model, so both OK and outside dismissal go through
    // clearDeleteBlockedMessage. Changing local state would not hide this dialog.
    deleteBlockedMessage?.let { msg ->
        AlertDialog(
            onDismissRequest = { viewModel.clearDeleteBlockedMessage() },
            confirmButton = {
                TextButton(onClick = { viewModel.clearDeleteBlockedMessage() }) { Text("OK") }
            },
            title = { Text("Toitu ei saa kustutada") },
            text = { Text(msg) }
        )
    }

    // Works like the delete-blocked dialog, but is driven by editBlockedMessage and cleared
    // through clearEditBlockedMessage.
    editBlockedMessage?.let { msg ->
        AlertDialog(
            onDismissRequest = { viewModel.clearEditBlockedMessage() },
            confirmButton = {
                TextButton(onClick = { viewModel.clearEditBlockedMessage() }) { Text("OK") }
            },
            title = { Text("Toitu ei saa muuta") },
            text = { Text(msg) }
        )
    }

    // The sheet starts from the selected food. On confirm it passes both the original and the
    // edited copy to updateFood and then closes straight away, so any refusal is shown only
    // through editBlockedMessage.
    foodPendingEdit?.let { food ->
        FoodEntrySheet(
            food = food,
            title = "Muuda toitu",
            confirmLabel = "Salvesta muudatused",
            onDismiss = { foodPendingEdit = null },
            onConfirm = { edited ->
                viewModel.updateFood(food, edited)
                foodPendingEdit = null
            }
        )
    }

    // Called without a food, so the sheet relies on FoodEntrySheet's defaults for a new entry. The
    // sheet closes as soon as addFood has been called.
    if (showManualAdd) {
        FoodEntrySheet(
            onDismiss = { showManualAdd = false },
            onConfirm = { food ->
                viewModel.addFood(food)
                showManualAdd = false
            }
        )
    }

    // The confirm button clears the dialog before calling onFoodSelected, so the dialog is already
    // closed if that callback navigates away. The edit button is composed only when the food has a
    // recipeId, so foods without one get a dialog with just the add action.
    recipeDialogFood?.let { food ->
        AlertDialog(
            onDismissRequest = { recipeDialogFood = null },
            title = { Text(food.name) },
            text = { Text("See on sinu loodud retsept. Mida soovid teha?") },
            confirmButton = {
                TextButton(onClick = {
                    recipeDialogFood = null
                    onFoodSelected?.invoke(food)
                }) { Text("Lisa toidupäevikusse") }
            },
            dismissButton = {
                food.recipeId?.let { recipeId ->
                    TextButton(onClick = {
                        recipeDialogFood = null
                        onEditRecipe?.invoke(recipeId)
                    }) { Text("Muuda koostisosi") }
                }
            }
        )
    }
}
