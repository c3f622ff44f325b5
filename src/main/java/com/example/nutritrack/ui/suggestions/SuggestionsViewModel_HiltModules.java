/*
 * Declares two Dagger modules that put SuggestionsViewModel into Hilt's class-keyed maps.
 * KeyModule adds a constant true entry, and BindsModule exposes the view model as a ViewModel
 * under the same key.
 */
package com.example.nutritrack.ui.suggestions;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SuggestionsViewModel_HiltModules {
  private SuggestionsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SuggestionsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SuggestionsViewModel.class)
    public abstract ViewModel binds(SuggestionsViewModel vm);
  }
}
