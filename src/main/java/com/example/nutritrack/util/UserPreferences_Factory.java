/*
 * Builds UserPreferences for Dagger from a Context provider and an API service provider. create
 * stores both providers. Each get call fetches one value from each and passes them to newInstance,
 * which runs the constructor.
 */
package com.example.nutritrack.util;

import android.content.Context;

import com.example.nutritrack.data.remote.NutriTrackApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UserPreferences_Factory implements Factory<UserPreferences> {
  private final Provider<Context> contextProvider;

  private final Provider<NutriTrackApiService> apiServiceProvider;

  private UserPreferences_Factory(Provider<Context> contextProvider,
      Provider<NutriTrackApiService> apiServiceProvider) {
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public UserPreferences get() {
    // The Context is fetched before the API service, and each call yields a new UserPreferences
    // object.
    return newInstance(contextProvider.get(), apiServiceProvider.get());
  }

  public static UserPreferences_Factory create(Provider<Context> contextProvider,
      Provider<NutriTrackApiService> apiServiceProvider) {
    return new UserPreferences_Factory(contextProvider, apiServiceProvider);
  }

  public static UserPreferences newInstance(Context context, NutriTrackApiService apiService) {
    return new UserPreferences(context, apiService);
  }
}
