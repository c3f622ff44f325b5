/*
 * Turns a chosen food, gram amount and date into a meal log entry for the currently selected user
 * and stores it through the repository. Every nutrient value is computed from the food for the
 * given grams. A saved flag goes up once the write finishes so the screen can react. Because a
 * StateFlow does not emit an unchanged value, resetSaved must run before a later save can show up
 * as a new change.
 */
package com.example.nutritrack.ui.fooddetail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.nutritrack.data.model.Food
import com.example.nutritrack.data.model.MealLog
import com.example.nutritrack.data.repository.MealLogRepository
import com.example.nutritrack.util.UserPreferences
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class FoodDetailViewModel @Inject constructor(
    private val mealLogRepository: MealLogRepository,
    private val userPreferences: UserPreferences
) : ViewModel() {

    private val _saved = MutableStateFlow(false)
    val saved: StateFlow<Boolean> = _saved.asStateFlow()

    fun saveLog(food: Food, grams: Double, date: LocalDate) {
        viewModelScope.launch {
            // Reads only the current value of the preference flow, so a later user switch does not
            // affect this save.
            val selectedUser = userPreferences.selectedUser.first()
            mealLogRepository.addLog(
                MealLog(
                    user = selectedUser,
                    date = date.toString(),
                    foodName = food.name,
                    amountGrams = grams,
                    calories = food.calculateCalories(grams),
                    carbs = food.calculateCarbs(grams),
                    protein = food.calculateProtein(grams),
                    fat = food.calculateFat(grams),
                    saturatedFat = food.calculateSaturatedFat(grams),
                    fiber = food.calculateFiber(grams),
                    salt = food.calculateSalt(grams)
                )
            )
            // Runs only after addLog returns, so a failing addLog leaves the flag unchanged.
            _saved.value = true
        }
    }

    fun resetSaved() { _saved.value = false }
}
