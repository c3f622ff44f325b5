/*
 * Builds FoodDatabaseViewModel instances for Dagger. The static create method stores three
 * providers. Each get call then pulls one food repository, one recipe DAO and one recipe
 * repository from them and hands them to newInstance, which calls the constructor. Nothing is
 * cached here, so every get call yields a new view model.
 */
package com.example.nutritrack.ui.fooddb;

import com.example.nutritrack.data.local.RecipeDao;
import com.example.nutritrack.data.repository.FoodRepository;
import com.example.nutritrack.data.repository.RecipeRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FoodDatabaseViewModel_Factory implements Factory<FoodDatabaseViewModel> {
  private final Provider<FoodRepository> foodRepositoryProvider;

  private final Provider<RecipeDao> recipeDaoProvider;

  private final Provider<RecipeRepository> recipeRepositoryProvider;

  private FoodDatabaseViewModel_Factory(Provider<FoodRepository> foodRepositoryProvider,
      Provider<RecipeDao> recipeDaoProvider, Provider<RecipeRepository> recipeRepositoryProvider) {
    this.foodRepositoryProvider = foodRepositoryProvider;
    this.recipeDaoProvider = recipeDaoProvider;
    this.recipeRepositoryProvider = recipeRepositoryProvider;
  }

  @Override
  public FoodDatabaseViewModel get() {
    // Java evaluates arguments left to right, so the providers are asked in constructor order. A
    // provider that throws stops construction before the view model exists, and the providers
    // after it are not called.
    return newInstance(foodRepositoryProvider.get(), recipeDaoProvider.get(), recipeRepositoryProvider.get());
  }

  public static FoodDatabaseViewModel_Factory create(
      Provider<FoodRepository> foodRepositoryProvider, Provider<RecipeDao> recipeDaoProvider,
      Provider<RecipeRepository> recipeRepositoryProvider) {
    return new FoodDatabaseViewModel_Factory(foodRepositoryProvider, recipeDaoProvider, recipeRepositoryProvider);
  }

  public static FoodDatabaseViewModel newInstance(FoodRepository foodRepository,
      RecipeDao recipeDao, RecipeRepository recipeRepository) {
    return new FoodDatabaseViewModel(foodRepository, recipeDao, recipeRepository);
  }
}
