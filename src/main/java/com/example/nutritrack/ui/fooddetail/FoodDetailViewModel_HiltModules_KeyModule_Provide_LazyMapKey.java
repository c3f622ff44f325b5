/*
 * Stores the same class name for KeyModule's boolean entry, keeping it in step with the Binds key
 * string.
 */
package com.example.nutritrack.ui.fooddetail;

public final class FoodDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.example.nutritrack.ui.fooddetail.FoodDetailViewModel";

  static FoodDetailViewModel keepFieldType;
}
