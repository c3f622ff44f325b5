/*
 * Shows one search field and one list of foods, both driven by the view model's flows. Each
 * keystroke is written straight into viewModel.query. The query's length then decides whether the
 * list shows the view model's results or its recently logged foods. A progress bar follows
 * isLoading regardless of which list is on screen. A tapped row passes its Food to onFoodSelected,
 * and the caller decides what happens next.
 */
package com.example.nutritrack.ui.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.nutritrack.data.model.Food
import com.example.nutritrack.util.toCommaString

/**
 * Search by name: a query of two characters or more shows the view model's results, a shorter one
 * the recently logged foods. A tap hands the food to onFoodSelected.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchScreen(
    onBack: () -> Unit,
    onFoodSelected: (Food) -> Unit,
    viewModel: SearchViewModel = hiltViewModel()
) {
    // Each collectAsState recomposes the screen when its flow emits, so all four values always
    // reflect the view model's latest state.
    val query by viewModel.query.collectAsState()
    val results by viewModel.results.collectAsState()
    val recentFoods by viewModel.recentFoods.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    // The cutoff is two characters. For example, "a" shows the recent foods and "ab" shows
    // results. If the query shrinks back below two, whatever results still holds is simply not
    // shown.
    val showResults = query.length >= 2
    val foods = if (showResults) results else recentFoods

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Otsi toitu") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Tagasi")
                    }
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding)) {
            OutlinedTextField(
                value = query,
                onValueChange = { viewModel.query.value = it },
                placeholder = { Text("Toidu nimi...") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
                shape = MaterialTheme.shapes.medium,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            )
            // The bar shows whenever isLoading is true, even while the recent-foods list is
            // displayed.
            if (isLoading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            // The header appears only over a non-empty recent list. A short query with no recent
            // foods shows neither a header nor any rows.
            if (!showResults && recentFoods.isNotEmpty()) {
                Text(
                    "Hiljuti lisatud",
                    style = MaterialTheme.typography.titleSmall,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
                )
            }
            LazyColumn {
                // Rows have no keys, so Compose tracks them by position in foods.
                items(foods) { food ->
                    ListItem(
                        headlineContent = { Text(food.name) },
                        supportingContent = { Text("${food.caloriesPer100g.toCommaString(0)} kcal / 100 g") },
                        modifier = Modifier.clickable { onFoodSelected(food) }
                    )
                }
            }
        }
    }
}
