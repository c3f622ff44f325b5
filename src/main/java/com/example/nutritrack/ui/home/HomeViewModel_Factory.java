/*
 * Builds HomeViewModel instances for Dagger from five providers: meal logs, foods, recipes, the
 * remote API service and user preferences. The static create method captures the providers once.
 * Each get call asks every provider for a value and passes the five results to newInstance, which
 * calls the constructor. Repeated get calls therefore give separate view models, while whether the
 * dependencies are shared depends on how each provider is bound.
 */
package com.example.nutritrack.ui.home;

import com.example.nutritrack.data.remote.NutriTrackApiService;
import com.example.nutritrack.data.repository.FoodRepository;
import com.example.nutritrack.data.repository.MealLogRepository;
import com.example.nutritrack.data.repository.RecipeRepository;
import com.example.nutritrack.util.UserPreferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<MealLogRepository> mealLogRepositoryProvider;

  private final Provider<FoodRepository> foodRepositoryProvider;

  private final Provider<RecipeRepository> recipeRepositoryProvider;

  /**
   * Holds the network API service provider, which is asked for a value only when get runs, not
   * when the factory is made.
   */
  private final Provider<NutriTrackApiService> apiServiceProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private HomeViewModel_Factory(Provider<MealLogRepository> mealLogRepositoryProvider,
      Provider<FoodRepository> foodRepositoryProvider,
      Provider<RecipeRepository> recipeRepositoryProvider,
      Provider<NutriTrackApiService> apiServiceProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    this.mealLogRepositoryProvider = mealLogRepositoryProvider;
    this.foodRepositoryProvider = foodRepositoryProvider;
    this.recipeRepositoryProvider = recipeRepositoryProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public HomeViewModel get() {
    // The providers are asked in the listed order; if any one throws, the later ones are not
    // called and no view model is built.
    return newInstance(mealLogRepositoryProvider.get(), foodRepositoryProvider.get(), recipeRepositoryProvider.get(), apiServiceProvider.get(), userPreferencesProvider.get());
  }

  public static HomeViewModel_Factory create(
      Provider<MealLogRepository> mealLogRepositoryProvider,
      Provider<FoodRepository> foodRepositoryProvider,
      Provider<RecipeRepository> recipeRepositoryProvider,
      Provider<NutriTrackApiService> apiServiceProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    return new HomeViewModel_Factory(mealLogRepositoryProvider, foodRepositoryProvider, recipeRepositoryProvider, apiServiceProvider, userPreferencesProvider);
  }

  public static HomeViewModel newInstance(MealLogRepository mealLogRepository,
      FoodRepository foodRepository, RecipeRepository recipeRepository,
      NutriTrackApiService apiService, UserPreferences userPreferences) {
    return new HomeViewModel(mealLogRepository, foodRepository, recipeRepository, apiService, userPreferences);
  }
}
