/*
 * Holds the editable state of a recipe being created or edited and turns it into a saved recipe.
 * The UI writes the name, the finished-weight text and the ingredient list as flows, and the view
 * model derives per-100g nutrition and save eligibility from them while they are collected.
 * loadForEdit fills the same state from the repository and remembers the recipe id, so a later
 * saveRecipe updates that recipe instead of creating one. Save outcomes go out once through a
 * shared flow rather than as stored state.
 */
package com.example.nutritrack.ui.recipe

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.nutritrack.data.model.Food
import com.example.nutritrack.data.model.NutritionPer100g
import com.example.nutritrack.data.repository.FoodRepository
import com.example.nutritrack.data.repository.RecipeIngredientInput
import com.example.nutritrack.data.repository.RecipeRepository
import com.example.nutritrack.util.toDecimalFieldText
import com.example.nutritrack.util.toDecimalOrNull
import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class RecipeBuilderViewModel @Inject constructor(
    private val recipeRepository: RecipeRepository,
    private val foodRepository: FoodRepository
) : ViewModel() {

    /**
     * Null means a new recipe. Only loadForEdit sets it, and saveRecipe uses it to choose between
     * creating and updating.
     */
    private var editingRecipeId: Int? = null

    val recipeName = MutableStateFlow("")
    val finishedWeightInput = MutableStateFlow("")

    private val _ingredients = MutableStateFlow<List<RecipeIngredientUiState>>(emptyList())
    val ingredients: StateFlow<List<RecipeIngredientUiState>> = _ingredients.asStateFlow()

    /**
     * There is no replay, so a result emitted while nothing is collecting is dropped rather than
     * delivered later.
     */
    private val _saveResult = MutableSharedFlow<Boolean>()
    val saveResult: SharedFlow<Boolean> = _saveResult.asSharedFlow()

    // Ingredient search
    val ingredientSearchQuery = MutableStateFlow("")

    /**
     * Recomputed whenever the query or the food list changes, using a case-insensitive substring
     * match on the name. A blank query lets every food through, and only the first 30 matches are
     * kept.
     */
    val ingredientSearchResults: StateFlow<List<Food>> =
        combine(ingredientSearchQuery, foodRepository.getAllFoodsFlow()) { query, all ->
            val filtered = if (query.isBlank()) all
            else all.filter { it.name.contains(query, ignoreCase = true) }
            // Limit to 30 results
            filtered.take(30)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Reactive computed nutrition per 100g
    val calculatedNutrition: StateFlow<NutritionPer100g?> = combine(
        _ingredients,
        finishedWeightInput
    ) { ings, weightStr ->
        val weight = weightStr.toDecimalOrNull()
        // Null when the weight text does not parse, is zero or negative, or there are no
        // ingredients. Otherwise each ingredient adds its per-100g value scaled by its amount, and
        // the total is rescaled to 100g of finished weight. For example, 200 g at 50 kcal/100g
        // gives 100 kcal, and with a finished weight of 250 g that is 40 kcal per 100g.
        if (weight == null || ings.isEmpty() || weight <= 0) null
        else NutritionPer100g(
            calories = ings.sumOf { it.caloriesPer100g * it.amountG / 100.0 } / weight * 100.0,
            carbs = ings.sumOf { it.carbsPer100g * it.amountG / 100.0 } / weight * 100.0,
            protein = ings.sumOf { it.proteinPer100g * it.amountG / 100.0 } / weight * 100.0,
            fat = ings.sumOf { it.fatPer100g * it.amountG / 100.0 } / weight * 100.0,
            saturatedFat = ings.sumOf { it.saturatedFatPer100g * it.amountG / 100.0 } / weight * 100.0,
            fiber = ings.sumOf { it.fiberPer100g * it.amountG / 100.0 } / weight * 100.0,
            salt = ings.sumOf { it.saltPer100g * it.amountG / 100.0 } / weight * 100.0
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Uses the same weight and ingredient conditions that make calculatedNutrition non-null, plus
     * a non-blank name. Unparseable weight text counts as 0, which disables saving.
     */
    val isSaveEnabled: StateFlow<Boolean> = combine(_ingredients, recipeName, finishedWeightInput) {
        ings, name, weight ->
        name.isNotBlank() && (weight.toDecimalOrNull() ?: 0.0) > 0 && ings.isNotEmpty()
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * The food's per-100g values are copied into the row, so the nutrition calculation never has
     * to look the food up again.
     */
    fun addIngredient(food: Food, amountG: Double) {
        _ingredients.value = _ingredients.value + RecipeIngredientUiState(
            foodId = food.id,
            foodName = food.name,
            amountG = amountG,
            caloriesPer100g = food.caloriesPer100g,
            carbsPer100g = food.carbsPer100g,
            proteinPer100g = food.proteinPer100g,
            fatPer100g = food.fatPer100g,
            saturatedFatPer100g = food.saturatedFatPer100g,
            fiberPer100g = food.fiberPer100g,
            saltPer100g = food.saltPer100g
        )
    }

    /**
     * The index must be a valid position in the current list.
     */
    fun removeIngredient(index: Int) {
        val list = _ingredients.value.toMutableList()
        list.removeAt(index)
        _ingredients.value = list
    }

    fun loadForEdit(recipeId: Int) {
        viewModelScope.launch {
            // If the recipe is not found, nothing changes and any earlier editingRecipeId is kept.
            // Both reads finish before any field is set.
            val recipe = recipeRepository.getRecipe(recipeId) ?: return@launch
            val ings = recipeRepository.getIngredientsForRecipe(recipeId)
            editingRecipeId = recipeId
            recipeName.value = recipe.name
            finishedWeightInput.value = recipe.finishedWeightG.toDecimalFieldText()
            _ingredients.value = ings.map { ing ->
                RecipeIngredientUiState(
                    foodId = ing.foodId,
                    foodName = ing.foodName,
                    amountG = ing.amountG,
                    caloriesPer100g = ing.caloriesPer100g,
                    carbsPer100g = ing.carbsPer100g,
                    proteinPer100g = ing.proteinPer100g,
                    fatPer100g = ing.fatPer100g,
                    saturatedFatPer100g = ing.saturatedFatPer100g,
                    fiberPer100g = ing.fiberPer100g,
                    saltPer100g = ing.saltPer100g
                )
            }
        }
    }

    fun saveRecipe() {
        // Both guards return without emitting to saveResult. calculatedNutrition holds its initial
        // null until it has been collected, so saving depends on the UI observing it.
        val weight = finishedWeightInput.value.toDecimalOrNull() ?: return
        val nutrition = calculatedNutrition.value ?: return
        val inputs = _ingredients.value.map { RecipeIngredientInput(it.foodId, it.amountG) }

        viewModelScope.launch {
            try {
                val id = editingRecipeId
                if (id == null) {
                    recipeRepository.saveRecipe(recipeName.value, weight, inputs, nutrition)
                } else {
                    recipeRepository.updateRecipe(id, recipeName.value, weight, inputs, nutrition)
                }
                _saveResult.emit(true)
            } catch (e: Exception) {
                _saveResult.emit(false)
            }
        }
    }
}
