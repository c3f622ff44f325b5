/*
 * Holds the home screen's state as StateFlows in viewModelScope: the selected user, today's meal
 * logs, a summed daily summary, goals, an offline flag and update-dialog flags. The selected user
 * and a date string checked each minute feed todayLogs. For each user and date pair it switches to
 * the repository's local log flow and starts a server refresh beside it. The summary folds those
 * rows into totals. Both that refresh and the syncPulse loop write the shared offline flag. Most
 * flows use WhileSubscribed(5000L), so their loops stop five seconds after the last collector
 * leaves.
 */
package com.example.nutritrack.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.nutritrack.data.model.DailySummary
import com.example.nutritrack.data.model.MealLog
import com.example.nutritrack.data.model.NutritionGoals
import com.example.nutritrack.data.remote.NutriTrackApiService
import com.example.nutritrack.data.repository.FoodRepository
import com.example.nutritrack.data.repository.MealLogRepository
import com.example.nutritrack.data.repository.RecipeRepository
import com.example.nutritrack.util.UserPreferences
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val mealLogRepository: MealLogRepository,
    private val foodRepository: FoodRepository,
    private val recipeRepository: RecipeRepository,
    private val apiService: NutriTrackApiService,
    val userPreferences: UserPreferences
) : ViewModel() {

    private val _updateAvailable = MutableStateFlow(false)
    val updateAvailable: StateFlow<Boolean> = _updateAvailable.asStateFlow()
    /**
     * Only dismissUpdateDialog writes this, and nothing here resets it, so a dismissal lasts for
     * the life of this ViewModel.
     */
    private val _updateDialogDismissed = MutableStateFlow(false)
    val updateDialogDismissed: StateFlow<Boolean> = _updateDialogDismissed.asStateFlow()

    init {
        // The version check runs once per ViewModel instance, and any exception, such as a network
        // failure, leaves updateAvailable at false.
        viewModelScope.launch {
            try {
                val version = apiService.getVersion()
                // An update is available when the server reports a version code above 17.
                _updateAvailable.value = version.versionCode > 17
            } catch (_: Exception) { /* silently ignore */ }
        }
    }

    /**
     * Until the preferences flow emits, the first entry of USERS stands in as the selected user.
     */
    val selectedUser: StateFlow<String> = userPreferences.selectedUser
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), UserPreferences.USERS.first())

    /**
     * LocalDate.now() uses the system default zone, and distinctUntilChanged means downstream
     * flows react only when the day string changes, at most about a minute after midnight.
     */
    private val currentDate: StateFlow<String> = flow {
        while (true) {
            emit(LocalDate.now().toString())
            delay(60_000L)
        }
    }.distinctUntilChanged().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), LocalDate.now().toString())

    /** True when the last server pull for the currently-selected user failed. */
    private val _isOffline = MutableStateFlow(false)
    val isOffline: StateFlow<Boolean> = _isOffline.asStateFlow()

    /**
     * Periodic server pulls (meal logs, goals, food + recipe catalogues).
     * Ticks every 20 s while subscribed.
     */
    val syncPulse: StateFlow<Long> = flow {
        // Because stateIn starts at 0L and StateFlow drops equal values, the first emission of 0
        // is invisible, and collectors first see a change at tick 1.
        var tick = 0L
        while (true) {
            // The delay comes before the pull, so the first cycle starts 20 s after subscription,
            // and the gap between cycles is 20 s plus the time the pulls take.
            delay(POLL_INTERVAL_MS)
            // Pull every user; only the selected user's today-log sync drives the offline flag.
            for (user in UserPreferences.USERS) {
                // Each user is synced only for today's date, read from currentDate at the moment
                // of the call.
                val synced = mealLogRepository.refreshFromServer(user, currentDate.value)
                if (user == selectedUser.value) _isOffline.value = !synced
                userPreferences.refreshGoalsFromServer(user)
            }
            foodRepository.refreshFromServer()
            recipeRepository.refreshRecipesFromServer()
            emit(tick++)
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), 0L)

    /**
     * flatMapLatest stops collecting the previous log flow on each user or date change, so rows
     * for an old pair stop arriving.
     */
    private val todayLogs: StateFlow<List<MealLog>> =
        combine(selectedUser, currentDate) { user, date -> user to date }
            .flatMapLatest { (user, date) ->
                viewModelScope.launch {
                    // This refresh is launched in viewModelScope, not inside the inner flow, so
                    // switching user or date does not cancel it; only a user still selected when it
                    // ends sets the offline flag. Local rows from getLogsFlow show meanwhile.
                    val synced = mealLogRepository.refreshFromServer(user, date)
                    if (user == selectedUser.value) _isOffline.value = !synced
                }
                mealLogRepository.getLogsFlow(user, date)
            }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptyList())

    /**
     * The date is read from currentDate when user or logs change, not tracked itself. For example,
     * logs of 300 and 450 kcal give totalCalories 750 and entryCount 2, and an empty list gives
     * zero totals.
     */
    val summary: StateFlow<DailySummary> =
        combine(selectedUser, todayLogs) { user, logs ->
            DailySummary(
                date = currentDate.value,
                user = user,
                totalCalories      = logs.sumOf { it.calories },
                totalCarbs         = logs.sumOf { it.carbs },
                totalProtein       = logs.sumOf { it.protein },
                totalFat           = logs.sumOf { it.fat },
                totalSaturatedFat  = logs.sumOf { it.saturatedFat },
                totalFiber         = logs.sumOf { it.fiber },
                totalSalt          = logs.sumOf { it.salt },
                entryCount         = logs.size
            )
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), DailySummary())

    /** Reactive snapshot of the active user's daily nutrition targets. */
    val goals: StateFlow<NutritionGoals> =
        selectedUser
            .flatMapLatest { user -> userPreferences.goalsFor(user) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), NutritionGoals())

    /**
     * The write is asynchronous, and selectedUser, and through it todayLogs and goals, changes
     * only once the preference flow emits the new value.
     */
    fun selectUser(user: String) {
        viewModelScope.launch { userPreferences.setSelectedUser(user) }
    }

    fun dismissUpdateDialog() {
        _updateDialogDismissed.value = true
    }

    companion object {
        private const val POLL_INTERVAL_MS = 20_000L
    }
}
