/*
 * Holds the view model's fully qualified name as the string form of its lazy map key.
 */
package com.example.nutritrack.ui.fooddb;

public final class FoodDatabaseViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.example.nutritrack.ui.fooddb.FoodDatabaseViewModel";

  static FoodDatabaseViewModel keepFieldType;
}
