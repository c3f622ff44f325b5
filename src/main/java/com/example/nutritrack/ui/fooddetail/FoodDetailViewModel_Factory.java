/*
 * Builds FoodDetailViewModel instances for Dagger from a meal log repository provider and a user
 * preferences provider. The static create method stores both providers. Each get call asks both
 * providers for a value, and newInstance passes the values to the constructor, so each get returns
 * a new view model and no instance is kept here.
 */
package com.example.nutritrack.ui.fooddetail;

import com.example.nutritrack.data.repository.MealLogRepository;
import com.example.nutritrack.util.UserPreferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FoodDetailViewModel_Factory implements Factory<FoodDetailViewModel> {
  private final Provider<MealLogRepository> mealLogRepositoryProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private FoodDetailViewModel_Factory(Provider<MealLogRepository> mealLogRepositoryProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    this.mealLogRepositoryProvider = mealLogRepositoryProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public FoodDetailViewModel get() {
    // The meal log repository is resolved before user preferences, matching the constructor's
    // parameter order.
    return newInstance(mealLogRepositoryProvider.get(), userPreferencesProvider.get());
  }

  public static FoodDetailViewModel_Factory create(
      Provider<MealLogRepository> mealLogRepositoryProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    return new FoodDetailViewModel_Factory(mealLogRepositoryProvider, userPreferencesProvider);
  }

  public static FoodDetailViewModel newInstance(MealLogRepository mealLogRepository,
      UserPreferences userPreferences) {
    return new FoodDetailViewModel(mealLogRepository, userPreferences);
  }
}
