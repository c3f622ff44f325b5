/*
 * Drives a food search screen. The UI writes text into query, and a collector started in init
 * turns each settled query into results through FoodRepository.searchFoods, raising isLoading
 * around each search. A second job in init runs once: it reads the selected user, fetches that
 * user's recent food names from the meal log and resolves them to Food objects. Both jobs run in
 * viewModelScope, so they stop when the ViewModel is cleared.
 */
package com.example.nutritrack.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.nutritrack.data.model.Food
import com.example.nutritrack.data.repository.FoodRepository
import com.example.nutritrack.data.repository.MealLogRepository
import com.example.nutritrack.util.UserPreferences
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val foodRepository: FoodRepository,
    private val mealLogRepository: MealLogRepository,
    userPreferences: UserPreferences
) : ViewModel() {

    /**
     * Exposed as a MutableStateFlow so the UI can write input to it directly, and the search
     * collector in init reads it.
     */
    val query = MutableStateFlow("")

    private val _results = MutableStateFlow<List<Food>>(emptyList())
    val results: StateFlow<List<Food>> = _results.asStateFlow()

    /**
     * Set to true only once a query of two or more characters reaches searchFoods.
     */
    val isLoading = MutableStateFlow(false)

    private val _recentFoods = MutableStateFlow<List<Food>>(emptyList())
    val recentFoods: StateFlow<List<Food>> = _recentFoods.asStateFlow()

    init {
        viewModelScope.launch {
            // first() reads the selected user once, so a later change of user does not reload
            // recentFoods.
            val user = userPreferences.selectedUser.first()
            val names = mealLogRepository.getRecentFoodNames(user)
            _recentFoods.value = foodRepository.getFoodsByNames(names)
        }
        // Only a query left unchanged for 300 ms is searched, and collectLatest cancels the block
        // still handling an older query when a newer one arrives; its finally clears the loading flag.
        viewModelScope.launch {
            // Queries shorter than two characters clear the results without searching
            query.debounce(300L).collectLatest { q ->
                if (q.length < 2) {
                    _results.value = emptyList()
                    return@collectLatest
                }
                isLoading.value = true
                try {
                    _results.value = foodRepository.searchFoods(q)
                } finally {
                    isLoading.value = false
                }
            }
        }
    }
}
