/*
 * Builds today's food suggestions for the selected user and lets the screen log or exclude
 * suggested foods. The selected user drives both today's meal logs and that user's goals. The logs
 * are summed into a daily summary, which is combined with all foods and the goals and passed to
 * FoodSuggester. The add and exclude actions write through the repositories. They then set a
 * one-shot snackbar message that the screen clears with snackbarShown.
 */
package com.example.nutritrack.ui.suggestions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.nutritrack.data.model.DailySummary
import com.example.nutritrack.data.model.Food
import com.example.nutritrack.data.model.MealLog
import com.example.nutritrack.data.model.NutritionGoals
import com.example.nutritrack.data.repository.FoodRepository
import com.example.nutritrack.data.repository.MealLogRepository
import com.example.nutritrack.domain.suggestion.FoodSuggester
import com.example.nutritrack.domain.suggestion.Suggestion
import com.example.nutritrack.domain.suggestion.SuggestionResult
import com.example.nutritrack.util.UserPreferences
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SuggestionsViewModel @Inject constructor(
    private val mealLogRepository: MealLogRepository,
    private val foodRepository: FoodRepository,
    private val userPreferences: UserPreferences
) : ViewModel() {

    /**
     * Computed once when the ViewModel is created, in LocalDate's ISO form, so every read and
     * insert here uses that same day.
     */
    private val date = LocalDate.now().toString()

    /**
     * Until the preferences emit, the first entry of UserPreferences.USERS stands in.
     * WhileSubscribed(5000) keeps the upstream running for five seconds after the last collector
     * leaves.
     */
    private val selectedUser: StateFlow<String> = userPreferences.selectedUser
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UserPreferences.USERS.first())

    // Päeva kokkuvõtte signaalid
    private val todayLogs = selectedUser.flatMapLatest { user ->
        mealLogRepository.getLogsFlow(user, date)
    }

    /**
     * With no logs every total is 0 and entryCount is 0.
     */
    val summary: StateFlow<DailySummary> = combine(selectedUser, todayLogs) { user, logs ->
        DailySummary(
            date = date,
            user = user,
            totalCalories = logs.sumOf { it.calories },
            totalCarbs = logs.sumOf { it.carbs },
            totalProtein = logs.sumOf { it.protein },
            totalFat = logs.sumOf { it.fat },
            totalSaturatedFat = logs.sumOf { it.saturatedFat },
            totalFiber = logs.sumOf { it.fiber },
            totalSalt = logs.sumOf { it.salt },
            entryCount = logs.size
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), DailySummary())

    /**
     * flatMapLatest cancels the previous user's goals flow when the user changes, so goals never
     * mix users.
     */
    val goals: StateFlow<NutritionGoals> = selectedUser.flatMapLatest { user ->
        userPreferences.goalsFor(user)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), NutritionGoals())

    /**
     * Recomputed whenever foods, summary or goals emits. Until all three have emitted, collectors
     * see an empty SuggestionResult.
     */
    val result: StateFlow<SuggestionResult> = combine(
        foodRepository.getAllFoodsFlow(), summary, goals
    ) { foods, eaten, g -> FoodSuggester.suggest(foods, eaten, g) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), SuggestionResult())

    // Teatise olek snackbari jaoks
    private val _snackbarMessage = MutableStateFlow<String?>(null)
    val snackbarMessage: StateFlow<String?> = _snackbarMessage.asStateFlow()
    /**
     * A StateFlow keeps its last value, so the screen must call this after showing a message, or
     * new collectors would show it again.
     */
    fun snackbarShown() {
        _snackbarMessage.value = null
    }

    /** Lisa üks soovitatud toit päevikusse. */
    fun addToLog(suggestion: Suggestion) {
        viewModelScope.launch {
            // The message is set only after the insert returns. If addSingle throws, no message
            // appears.
            addSingle(suggestion)
            _snackbarMessage.value =
                "${suggestion.food.name} (${suggestion.grams} g) lisatud päevikusse"
        }
    }

    /** Ei soovita seda toitu enam automaatselt (muudetav Toidu andmebaasis). */
    fun excludeFood(food: Food) {
        viewModelScope.launch {
            // The old and new Food are both passed, and only the exclusion flag differs.
            foodRepository.updateFood(food, food.copy(excludeFromSuggestions = true))
            _snackbarMessage.value =
                "${food.name} — ei soovitata enam (muudetav Toidu andmebaasis)"
        }
    }

    /** Lisa terve soovitatud komplekt korraga päevikusse. */
    fun addAllToLog(suggestions: List<Suggestion>) {
        viewModelScope.launch {
            // Inserts run one after another, each awaited. If one fails, the later ones are
            // skipped and the earlier ones stay logged.
            suggestions.forEach { addSingle(it) }
            // The count is the list size, so three suggestions give "Komplekt (3 toitu)" and an
            // empty list gives 0.
            _snackbarMessage.value = "Komplekt (${suggestions.size} toitu) lisatud päevikusse"
        }
    }

    private suspend fun addSingle(suggestion: Suggestion) {
        val grams = suggestion.grams.toDouble()
        // Reads the user at call time from the preferences flow itself, suspending until it emits,
        // rather than the cached StateFlow value.
        val user = userPreferences.selectedUser.first()
        // Nutrient values are fixed at insert time from the grams, for example 150 g becomes 150.0
        // for every calculate call.
        mealLogRepository.addLog(
            MealLog(
                user = user,
                date = date,
                foodName = suggestion.food.name,
                amountGrams = grams,
                calories = suggestion.food.calculateCalories(grams),
                carbs = suggestion.food.calculateCarbs(grams),
                protein = suggestion.food.calculateProtein(grams),
                fat = suggestion.food.calculateFat(grams),
                saturatedFat = suggestion.food.calculateSaturatedFat(grams),
                fiber = suggestion.food.calculateFiber(grams),
                salt = suggestion.food.calculateSalt(grams)
            )
        )
    }
}
