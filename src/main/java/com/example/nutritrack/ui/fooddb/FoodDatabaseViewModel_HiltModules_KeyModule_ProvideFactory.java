/*
 * Supplies the KeyModule flag as a Dagger factory. The create method returns one shared instance,
 * and get boxes the result of KeyModule.provide, which is always true.
 */
package com.example.nutritrack.ui.fooddb;

import dagger.internal.Factory;

public final class FoodDatabaseViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FoodDatabaseViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FoodDatabaseViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the JVM initializes INSTANCE once, on the first create call, without explicit
   * locking.
   */
  private static final class InstanceHolder {
    static final FoodDatabaseViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FoodDatabaseViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
