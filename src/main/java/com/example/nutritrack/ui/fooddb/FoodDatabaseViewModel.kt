/*
 * Backs the food database screen: the repository's food stream is merged with the search query,
 * type filter and sort order into one list for the UI. Each action runs in viewModelScope. Blocked
 * deletes and barcode conflicts are reported through nullable message flows, which stay set until
 * the UI calls the matching clear method. Refresh first removes orphaned recipes, then reloads
 * foods, then recipes.
 */
package com.example.nutritrack.ui.fooddb

import android.database.sqlite.SQLiteConstraintException
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.nutritrack.data.local.RecipeDao
import com.example.nutritrack.data.model.Food
import com.example.nutritrack.data.repository.FoodRepository
import com.example.nutritrack.data.repository.RecipeRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class FoodDatabaseViewModel @Inject constructor(
    private val foodRepository: FoodRepository,
    private val recipeDao: RecipeDao,
    private val recipeRepository: RecipeRepository
) : ViewModel() {

    /**
     * Null means no message. Only deleteFood sets it, and only clearDeleteBlockedMessage resets
     * it.
     */
    private val _deleteBlockedMessage = MutableStateFlow<String?>(null)
    val deleteBlockedMessage: StateFlow<String?> = _deleteBlockedMessage.asStateFlow()

    fun clearDeleteBlockedMessage() {
        _deleteBlockedMessage.value = null
    }

    /**
     * These flows are public and mutable, so the UI writes to them directly. Each new value
     * re-runs the combine in foods.
     */
    val searchQuery = MutableStateFlow("")
    val typeFilter = MutableStateFlow(FoodTypeFilter.ALL)
    val sortOrder = MutableStateFlow(FoodSortOrder.NAME_ASC)

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    fun refreshFromServer() {
        viewModelScope.launch {
            _isLoading.value = true
            // Esmalt puhastame orvuks jäänud retseptid
            recipeDao.cleanupOrphanedRecipes()
            
            foodRepository.refreshFromServer()
            recipeRepository.refreshRecipesFromServer()
            _isLoading.value = false
        }
    }

    /**
     * WhileSubscribed(5000) keeps the upstream alive for five seconds after the last collector
     * leaves, so a short gap does not restart collection. The list is empty until the first
     * combined emission.
     */
    val foods: StateFlow<List<Food>> = combine(
        foodRepository.getAllFoodsFlow(),
        searchQuery,
        typeFilter,
        sortOrder
    ) { all, query, filter, sort ->
        filterAndSortFoods(all, query, filter, sort)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    fun deleteFood(food: Food) {
        viewModelScope.launch {
            // A recipe-backed food loses its recipe row first and then its Food row. Nothing
            // checks whether other recipes use it.
            if (food.isRecipe && food.recipeId != null) {
                recipeDao.deleteRecipe(food.recipeId)
                // Ka Food record kustutada (mitte ainult recipe)
                foodRepository.deleteFood(food)
            } else {
                // With "Soup" and "Salad" returned, the message ends in "Soup, Salad" and the food
                // is kept.
                val usedInRecipes = recipeDao.getRecipeNamesUsingFood(food.id)
                if (usedInRecipes.isNotEmpty()) {
                    val recipeNames = usedInRecipes.joinToString(", ")
                    _deleteBlockedMessage.value =
                        "Toitu ei saa kustutada — seda kasutatakse retseptis: $recipeNames"
                } else {
                    foodRepository.deleteFood(food)
                }
            }
        }
    }

    // Edit blokeering triipkoodi unique constraint vea jaoks
    private val _editBlockedMessage = MutableStateFlow<String?>(null)
    val editBlockedMessage: StateFlow<String?> = _editBlockedMessage.asStateFlow()

    fun clearEditBlockedMessage() {
        _editBlockedMessage.value = null
    }

    /**
     * Only SQLiteConstraintException is caught, and it becomes the barcode message shared with
     * addFood. Other exceptions are not caught here.
     */
    fun updateFood(original: Food, updated: Food) {
        viewModelScope.launch {
            try {
                foodRepository.updateFood(original, updated)
            } catch (e: SQLiteConstraintException) {
                _editBlockedMessage.value = "Triipkood on juba kasutusel teise toidu poolt"
            }
        }
    }

    /**
     * Passes the unchanged food as the original, the same way as updateFood, but has no constraint
     * handling.
     */
    fun toggleExcludeFromSuggestions(food: Food) {
        viewModelScope.launch {
            val updated = food.copy(excludeFromSuggestions = !food.excludeFromSuggestions)
            foodRepository.updateFood(food, updated)
        }
    }

    fun addFood(food: Food) {
        viewModelScope.launch {
            // Analoogiliselt updateFood: triipkoodi unikaalsuse rikkumisel näidatakse teadet
            try {
                foodRepository.saveFoodWithSync(food)
            } catch (e: SQLiteConstraintException) {
                _editBlockedMessage.value = "Triipkood on juba kasutusel teise toidu poolt"
            }
        }
    }
}
