/*
 * Holds the state for one day's meal log screen. The selected date feeds a display label and,
 * together with the selected user from preferences, picks which repository log flow is shown. Each
 * time the user or date changes, a server refresh is started and the local flow is then observed.
 * Five nutrient totals are summed from that list. Undo re-adds only the last log passed to
 * deleteLog.
 */
package com.example.nutritrack.ui.log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.nutritrack.data.model.MealLog
import com.example.nutritrack.data.model.scaledTo
import com.example.nutritrack.data.repository.MealLogRepository
import com.example.nutritrack.util.UserPreferences
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class DailyLogViewModel @Inject constructor(
    private val mealLogRepository: MealLogRepository,
    private val userPreferences: UserPreferences
) : ViewModel() {

    private val _selectedDate = MutableStateFlow(LocalDate.now())
    val selectedDate: StateFlow<LocalDate> = _selectedDate.asStateFlow()

    /**
     * LocalDate.now() is read again on each emission, so "today" is the day the date last changed;
     * a date one day before that shows the second label.
     */
    val dateDisplayText: StateFlow<String> = _selectedDate.map { date ->
        val today = LocalDate.now()
        when (date) {
            today -> "Täna"
            today.minusDays(1) -> "Eile"
            today.plusDays(1) -> "Homme"
            else -> date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "Täna")

    /**
     * The date is passed to the repository as its ISO string (yyyy-MM-dd), and flatMapLatest drops
     * the previous day's flow whenever the user or date changes.
     */
    val logs: StateFlow<List<MealLog>> = combine(
        userPreferences.selectedUser,
        _selectedDate
    ) { user, date -> Pair(user, date.toString()) }
        .flatMapLatest { (user, date) ->
            // Refresh runs in the background while the local flow is shown right away
            viewModelScope.launch { mealLogRepository.refreshFromServer(user, date) }
            mealLogRepository.getLogsFlow(user, date)
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList<MealLog>())

    /**
     * Each total sums over the current list, so an empty day or the initial empty list gives 0.0.
     */
    val totalCalories: StateFlow<Double> = logs.map { list -> list.sumOf { it.calories } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    val totalProtein: StateFlow<Double> = logs.map { list -> list.sumOf { it.protein } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    val totalCarbs: StateFlow<Double> = logs.map { list -> list.sumOf { it.carbs } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    val totalSaturatedFat: StateFlow<Double> = logs.map { list -> list.sumOf { it.saturatedFat } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    val totalFiber: StateFlow<Double> = logs.map { list -> list.sumOf { it.fiber } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    /**
     * Only the most recent deletion is kept, so a second delete replaces the first and only that
     * one can be undone.
     */
    private var lastDeleted: MealLog? = null

    fun selectDate(date: LocalDate) { _selectedDate.value = date }
    fun goToPreviousDay() { _selectedDate.value = _selectedDate.value.minusDays(1) }
    fun goToNextDay() { _selectedDate.value = _selectedDate.value.plusDays(1) }
    fun goToToday() { _selectedDate.value = LocalDate.now() }

    fun deleteLog(log: MealLog) {
        lastDeleted = log
        viewModelScope.launch { mealLogRepository.deleteLog(log) }
    }

    fun undoDelete() {
        // Clearing the field before launching makes a repeated undo a no-op instead of inserting a
        // duplicate.
        val log = lastDeleted ?: return
        lastDeleted = null
        viewModelScope.launch {
            // Re-insert as a new row
            mealLogRepository.addLog(log.copy(id = 0))
        }
    }

    fun updateAmount(log: MealLog, newGrams: Double) {
        // Zero, negative or unchanged amounts are ignored. For example, 150.0 on a 150.0 g log
        // does nothing.
        if (newGrams <= 0 || newGrams == log.amountGrams) return
        viewModelScope.launch {
            // The edit is a delete followed by an insert with id 0, run in order in one coroutine,
            // so the edited entry becomes a new row.
            mealLogRepository.deleteLog(log)
            mealLogRepository.addLog(log.scaledTo(newGrams).copy(id = 0))
        }
    }
}
