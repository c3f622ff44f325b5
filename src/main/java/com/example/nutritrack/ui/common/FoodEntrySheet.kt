/*
 * Defines the food form's field labels and the bottom sheet that edits them. The sheet keeps name,
 * barcode and seven text values in remembered state, reparses the texts on every recomposition
 * into a parallel list, and uses that list to flag bad fields, to enable the button and to build
 * the confirmed Food. The list index ties it together: label i, text i and parsed value i refer to
 * the same nutrient, in the order calories, carbs, protein, fat, saturated fat, fiber, salt.
 */
package com.example.nutritrack.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.nutritrack.data.model.Food
import com.example.nutritrack.util.toDecimalFieldText
import com.example.nutritrack.util.toDecimalOrNull

/**
 * Order matters: indices 0 to 6 must match the values list and the per100g indices in the confirm
 * handler.
 */
private val NUTRIENT_LABELS = listOf(
    "Kalorid (kcal / 100 g)", "Süsivesikud (g / 100 g)", "Valk (g / 100 g)", "Rasv (g / 100 g)",
    "Küllastunud rasv (g / 100 g)", "Kiudained (g / 100 g)", "Sool (g / 100 g)"
)

/**
 * Bottom sheet form for one food: name, barcode and the seven per-100 g values, with a decimal
 * comma or point. With no food it starts blank, for a new one. The edited food keeps the given
 * food's other fields (id, recipe link, flags) and goes to onConfirm. A blank value counts as 0,
 * as toDecimalFieldText shows 0 blank; a value that does not parse keeps the button disabled.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FoodEntrySheet(
    food: Food? = null,
    title: String = "Uus toit",
    confirmLabel: String = "Salvesta",
    onDismiss: () -> Unit,
    onConfirm: (Food) -> Unit
) {
    // remember has no key, so these fields keep their first values even if a different food is
    // passed while the sheet stays composed.
    var name by remember { mutableStateOf(food?.name ?: "") }
    var barcode by remember { mutableStateOf(food?.barcode ?: "") }
    // A snapshot list, so writing values[i] triggers recomposition and a fresh parse.
    val values = remember {
        listOf(
            food?.caloriesPer100g, food?.carbsPer100g, food?.proteinPer100g, food?.fatPer100g,
            food?.saturatedFatPer100g, food?.fiberPer100g, food?.saltPer100g
        ).map { (it ?: 0.0).toDecimalFieldText() }.toMutableStateList()
    }
    // Blank text maps to 0.0 and text that toDecimalOrNull rejects maps to null, e.g. blank
    // calories count as 0 while an unparseable salt entry leaves index 6 null.
    val parsed = values.map { if (it.isBlank()) 0.0 else it.toDecimalOrNull() }

    // skipPartiallyExpanded opens the sheet fully expanded rather than at half height.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .padding(bottom = 16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(title, style = MaterialTheme.typography.titleLarge)
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                label = { Text("Nimi") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = barcode,
                onValueChange = { barcode = it },
                label = { Text("Triipkood") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth()
            )
            // Each field is flagged as an error while its parsed value is null.
            NUTRIENT_LABELS.forEachIndexed { i, label ->
                OutlinedTextField(
                    value = values[i],
                    onValueChange = { values[i] = it },
                    label = { Text(label) },
                    isError = parsed[i] == null,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // For a new food, a base with zeros and a blank name supplies the fields the form does
            // not edit; a blank barcode is stored as null, which SQLite's unique barcode index
            // allows any number of times, unlike an empty string.
            Button(
                onClick = {
                    val per100g = parsed.map { it ?: 0.0 }
                    val base = food ?: Food(
                        name = "", caloriesPer100g = 0.0, carbsPer100g = 0.0,
                        proteinPer100g = 0.0, fatPer100g = 0.0
                    )
                    onConfirm(
                        base.copy(
                            name = name.trim(),
                            barcode = barcode.trim().ifBlank { null },
                            caloriesPer100g = per100g[0],
                            carbsPer100g = per100g[1],
                            proteinPer100g = per100g[2],
                            fatPer100g = per100g[3],
                            saturatedFatPer100g = per100g[4],
                            fiberPer100g = per100g[5],
                            saltPer100g = per100g[6]
                        )
                    )
                },
                enabled = name.isNotBlank() && parsed.none { it == null },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(confirmLabel)
            }
        }
    }
}
