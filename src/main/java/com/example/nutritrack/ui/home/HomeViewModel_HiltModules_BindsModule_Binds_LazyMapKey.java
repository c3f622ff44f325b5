/*
 * Keeps HomeViewModel's fully qualified name as the Binds entry's key string.
 */
package com.example.nutritrack.ui.home;

public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.example.nutritrack.ui.home.HomeViewModel";

  static HomeViewModel keepFieldType;
}
