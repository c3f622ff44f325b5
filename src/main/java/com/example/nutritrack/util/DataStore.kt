package com.example.nutritrack.util

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's one Preferences DataStore, read and written by [UserPreferences]. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")
