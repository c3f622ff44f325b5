/*
 * Builds SuggestionsViewModel instances for Dagger from three providers: the meal log repository,
 * the food repository and user preferences. create stores the providers. Each get call then pulls
 * one value from each provider and passes them to newInstance, which runs the constructor.
 */
package com.example.nutritrack.ui.suggestions;

import com.example.nutritrack.data.repository.FoodRepository;
import com.example.nutritrack.data.repository.MealLogRepository;
import com.example.nutritrack.util.UserPreferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SuggestionsViewModel_Factory implements Factory<SuggestionsViewModel> {
  private final Provider<MealLogRepository> mealLogRepositoryProvider;

  private final Provider<FoodRepository> foodRepositoryProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private SuggestionsViewModel_Factory(Provider<MealLogRepository> mealLogRepositoryProvider,
      Provider<FoodRepository> foodRepositoryProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    this.mealLogRepositoryProvider = mealLogRepositoryProvider;
    this.foodRepositoryProvider = foodRepositoryProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public SuggestionsViewModel get() {
    // The providers are queried on every call, from left to right, so every call returns a new
    // view model. Whether the dependencies are shared depends on how those providers are scoped.
    return newInstance(mealLogRepositoryProvider.get(), foodRepositoryProvider.get(), userPreferencesProvider.get());
  }

  public static SuggestionsViewModel_Factory create(
      Provider<MealLogRepository> mealLogRepositoryProvider,
      Provider<FoodRepository> foodRepositoryProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    return new SuggestionsViewModel_Factory(mealLogRepositoryProvider, foodRepositoryProvider, userPreferencesProvider);
  }

  /**
   * This method is static, so code that already holds the three dependencies can build the view
   * model without any providers.
   */
  public static SuggestionsViewModel newInstance(MealLogRepository mealLogRepository,
      FoodRepository foodRepository, UserPreferences userPreferences) {
    return new SuggestionsViewModel(mealLogRepository, foodRepository, userPreferences);
  }
}
