/*
 * Holds the selected user, per-user nutrition goals, the server URL and the API key. Goals are
 * stored in DataStore under keys of the form goal_<field>_<user> and exposed as flows that fall
 * back to built-in defaults for any missing key. setGoals writes locally first and then pushes to
 * the server, while refreshGoalsFromServer pulls from the server and overwrites the local values.
 * The server URL and API key are written to both SharedPreferences and DataStore, so the two
 * stores should only be changed through these setters.
 */
package com.example.nutritrack.util

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.example.nutritrack.data.model.NutritionGoals
import com.example.nutritrack.data.model.toDto
import com.example.nutritrack.data.model.toGoals
import com.example.nutritrack.data.remote.NutriTrackApiService
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import retrofit2.HttpException

@Singleton
class UserPreferences @Inject constructor(
    @ApplicationContext private val context: Context,
    private val apiService: NutriTrackApiService
) {

    // Sünkroonsed SharedPreferences serveri URL-i ja API võtme jaoks
    private val syncPrefs = context.getSharedPreferences("nutritrack_sync", Context.MODE_PRIVATE)

    companion object {
        private const val TAG = "UserPreferences"

        val SELECTED_USER = stringPreferencesKey("selected_user")
        val SERVER_URL = stringPreferencesKey("server_url")
        val API_KEY = stringPreferencesKey("api_key")

        // Vaikimis serveri aadress: Android emulator jaoks 10.0.2.2 (host localhost)
        const val DEFAULT_SERVER_URL = "http://10.0.2.2:8000/"


        // Vaikimisi API võti on tühi
        const val DEFAULT_API_KEY = ""

        // The first entry is the user reported by selectedUser when none has been stored yet.
        val USERS = listOf("Alex", "Robin")
    }

    /**
     * Emits "Alex" until setSelectedUser has written a value, then follows every later change to
     * that key.
     */
    val selectedUser: Flow<String> = context.dataStore.data.map { preferences ->
        preferences[SELECTED_USER] ?: USERS.first()
    }

    /** Voog kasutajale vastavate sihtväärtustega (puuduvad väärtused tulevad vaikesihtidest). */
    fun goalsFor(user: String): Flow<NutritionGoals> {
        // Computed once when the flow is built, not on each emission, so every emission uses the
        // same fallback object.
        val default = defaultGoalsFor(user)
        // Each field falls back separately, so a partly stored set mixes stored and default
        // values, e.g. stored calories 1800 with default protein.
        return context.dataStore.data.map { preferences ->
            NutritionGoals(
                calories     = preferences[intPreferencesKey("goal_calories_$user")]     ?: default.calories,
                protein      = preferences[intPreferencesKey("goal_protein_$user")]      ?: default.protein,
                carbs        = preferences[intPreferencesKey("goal_carbs_$user")]        ?: default.carbs,
                fat          = preferences[intPreferencesKey("goal_fat_$user")]          ?: default.fat,
                saturatedFat = preferences[intPreferencesKey("goal_saturatedFat_$user")] ?: default.saturatedFat,
                fiber        = preferences[intPreferencesKey("goal_fiber_$user")]        ?: default.fiber,
                salt         = preferences[intPreferencesKey("goal_salt_$user")]         ?: default.salt
            )
        }
    }

    /**
     * Only the exact string "Robin" gets these values; any other name, including "Alex" or a
     * differently cased "robin", gets the NutritionGoals() constructor defaults.
     */
    internal fun defaultGoalsFor(user: String): NutritionGoals =
        if (user == "Robin") NutritionGoals(
            calories = 1400, protein = 90, carbs = 154, fat = 47,
            saturatedFat = 16, fiber = 25, salt = 5
        ) else NutritionGoals()

    suspend fun setSelectedUser(user: String) {
        context.dataStore.edit { prefs ->
            prefs[SELECTED_USER] = user
        }
    }

    suspend fun setGoals(user: String, goals: NutritionGoals) {
        // All seven keys are written in a single edit, and the key strings must match those read
        // in goalsFor or the new values are never seen.
        context.dataStore.edit { prefs ->
            prefs[intPreferencesKey("goal_calories_$user")]     = goals.calories
            prefs[intPreferencesKey("goal_protein_$user")]      = goals.protein
            prefs[intPreferencesKey("goal_carbs_$user")]        = goals.carbs
            prefs[intPreferencesKey("goal_fat_$user")]          = goals.fat
            prefs[intPreferencesKey("goal_saturatedFat_$user")] = goals.saturatedFat
            prefs[intPreferencesKey("goal_fiber_$user")]        = goals.fiber
            prefs[intPreferencesKey("goal_salt_$user")]         = goals.salt
        }
        // Laadi ka serverisse (best-effort)
        try {
            // Runs after the local edit has finished, so a failed upload still leaves the new
            // goals stored locally; the failure is only logged.
            apiService.updateGoals(user, goals.toDto())
        } catch (e: Exception) {
            Log.w(TAG, "Sihtide üleslaadimine ebaõnnestus", e)
        }
    }

    /**
     * Laeb sihid serverist ja salvestab paikselt.
     * @return true kui sihid laaditi või server vastas 404-ga, false muu HTTP- või võrguvea korral.
     */
    suspend fun refreshGoalsFromServer(user: String): Boolean {
        return try {
            val dto = apiService.getGoals(user)
            val goals = dto.toGoals()
            // Overwrites all seven local values with the server's, replacing any local edits that
            // were never uploaded.
            context.dataStore.edit { prefs ->
                prefs[intPreferencesKey("goal_calories_$user")]     = goals.calories
                prefs[intPreferencesKey("goal_protein_$user")]      = goals.protein
                prefs[intPreferencesKey("goal_carbs_$user")]        = goals.carbs
                prefs[intPreferencesKey("goal_fat_$user")]          = goals.fat
                prefs[intPreferencesKey("goal_saturatedFat_$user")] = goals.saturatedFat
                prefs[intPreferencesKey("goal_fiber_$user")]        = goals.fiber
                prefs[intPreferencesKey("goal_salt_$user")]         = goals.salt
            }
            // Reached only after both the download and the local write succeed.
            true
        } catch (e: HttpException) {
            // A 404 returns true without touching local storage, so a user with no goals on the
            // server keeps their stored or default goals; any other HTTP status returns false.
            e.code() == 404  // 404 loetakse õnnestumiseks, muu HTTP-viga mitte
        } catch (e: Exception) {
            // Covers network and conversion failures; local goals stay unchanged.
            Log.w(TAG, "Sihtide allalaadimine ebaõnnestus", e)
            false
        }
    }

    /** Serveri URL DataStore'ist (vaikimisi DEFAULT_SERVER_URL). */
    val serverUrl: Flow<String> = context.dataStore.data.map { preferences ->
        preferences[SERVER_URL] ?: DEFAULT_SERVER_URL
    }

    /** API võti DataStore'ist (vaikimisi DEFAULT_API_KEY). */
    val apiKey: Flow<String> = context.dataStore.data.map { preferences ->
        preferences[API_KEY] ?: DEFAULT_API_KEY
    }

    /**
     * The SharedPreferences write comes first and is queued asynchronously by apply, while the
     * DataStore write suspends until it is done.
     */
    suspend fun setServerUrl(url: String) {
        // Kirjuta ka SharedPrefs'i
        syncPrefs.edit().putString("server_url", url).apply()
        context.dataStore.edit { prefs -> prefs[SERVER_URL] = url }
    }

    /**
     * Same two-store write as setServerUrl, so both stores hold the same key after the call
     * returns.
     */
    suspend fun setApiKey(key: String) {
        // Kirjuta ka SharedPrefs'i
        syncPrefs.edit().putString("api_key", key).apply()
        context.dataStore.edit { prefs -> prefs[API_KEY] = key }
    }
}
