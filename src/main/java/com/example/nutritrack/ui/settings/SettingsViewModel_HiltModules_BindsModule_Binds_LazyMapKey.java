/*
 * Holds SettingsViewModel's fully qualified name, which matches the lazy class key on the binds
 * method.
 */
package com.example.nutritrack.ui.settings;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.example.nutritrack.ui.settings.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
