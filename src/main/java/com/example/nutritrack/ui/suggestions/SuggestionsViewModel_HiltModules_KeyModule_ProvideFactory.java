/*
 * Dagger factory for KeyModule's marker value. It keeps no state, so create hands out one shared
 * instance, and get boxes the constant true that provide returns.
 */
package com.example.nutritrack.ui.suggestions;

import dagger.internal.Factory;

public final class SuggestionsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SuggestionsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SuggestionsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * This instance is built once, when the holder class is first initialized on the first create
     * call.
     */
    static final SuggestionsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SuggestionsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
