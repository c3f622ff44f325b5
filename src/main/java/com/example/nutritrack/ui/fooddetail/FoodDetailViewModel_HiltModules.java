/*
 * Registers FoodDetailViewModel with Hilt. BindsModule puts the view model into a ViewModel map
 * under a lazy class key, and KeyModule puts a true flag under that same key, so both maps name
 * the class.
 */
package com.example.nutritrack.ui.fooddetail;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FoodDetailViewModel_HiltModules {
  private FoodDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FoodDetailViewModel.class)
    public abstract ViewModel binds(FoodDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FoodDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
