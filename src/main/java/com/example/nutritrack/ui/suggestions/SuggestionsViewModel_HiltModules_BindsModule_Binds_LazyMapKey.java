/*
 * Holds SuggestionsViewModel's fully qualified name, which matches the lazy class key on the binds
 * method.
 */
package com.example.nutritrack.ui.suggestions;

public final class SuggestionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.example.nutritrack.ui.suggestions.SuggestionsViewModel";

  static SuggestionsViewModel keepFieldType;
}
