package com.example.nutritrack.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.nutritrack.data.model.NutritionGoals
import com.example.nutritrack.util.UserPreferences
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val userPreferences: UserPreferences,
) : ViewModel() {

    /**
     * Upstream stays collected for 5 seconds after the last subscriber leaves, so a brief gap does
     * not restart it.
     */
    val selectedUser: StateFlow<String> = userPreferences.selectedUser
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), UserPreferences.USERS.first())

    val serverUrl: StateFlow<String> = userPreferences.serverUrl
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), UserPreferences.DEFAULT_SERVER_URL)

    val apiKey: StateFlow<String> = userPreferences.apiKey
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), UserPreferences.DEFAULT_API_KEY)

    /**
     * Goals of the currently selected user. Each user switch triggers a refresh
     * via [UserPreferences.refreshGoalsFromServer] and follows the stored goals.
     */
    val goals: StateFlow<NutritionGoals> =
        selectedUser
            .flatMapLatest { user ->
                // Refresh from the server in the background while following the stored goals.
                viewModelScope.launch { userPreferences.refreshGoalsFromServer(user) }
                // Only this goals flow is cancelled on a user switch. The refresh above runs in
                // viewModelScope, so an earlier user's refresh keeps running.
                userPreferences.goalsFor(user)
            }
            .stateIn(
                viewModelScope,
                SharingStarted.WhileSubscribed(5_000),
                NutritionGoals(),
            )

    fun saveServerUrl(url: String) {
        viewModelScope.launch { userPreferences.setServerUrl(url) }
    }

    fun saveApiKey(key: String) {
        viewModelScope.launch { userPreferences.setApiKey(key) }
    }

    fun saveGoals(goals: NutritionGoals) {
        viewModelScope.launch {
            // Reads the stored selection, not the cached value that holds the first entry of USERS
            // until the preferences emit.
            val user = userPreferences.selectedUser.first()
            userPreferences.setGoals(user, goals)
        }
    }
}
