package com.example.nutritrack.ui.fooddb

import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.nutritrack.data.model.Food
import com.example.nutritrack.ui.common.SwipeRevealItem
import com.example.nutritrack.util.toCommaString

/**
 * One food's row in the database list. A tap opens the recipe dialog for a recipe and otherwise
 * hands the food to onFoodSelected (nothing when that is null); a long press opens the menu with
 * edit, exclude/include and delete, and a swipe to the left reveals delete.
 */
@Composable
fun FoodDatabaseListItem(
    food: Food,
    onFoodSelected: ((Food) -> Unit)?,
    onEdit: () -> Unit,
    onToggleFavourite: () -> Unit,
    onOpenRecipe: () -> Unit,
    onDelete: () -> Unit
) {
    SwipeRevealItem(
        onDelete = onDelete,
        onEdit = onEdit,
        onClick = { if (food.isRecipe) onOpenRecipe() else onFoodSelected?.invoke(food) },
        onToggleExclude = onToggleFavourite,
        excluded = food.excludeFromSuggestions
    ) {
        ListItem(
            headlineContent = { Text(food.name) },
            supportingContent = { Text("${food.caloriesPer100g.toCommaString(0)} kcal / 100 g") },
            trailingContent = {
                if (food.excludeFromSuggestions) {
                    Text(
                        "Ei soovitata",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        )
    }
}
