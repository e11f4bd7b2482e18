/*
 * Registers MainViewModel with Hilt's view model lookup in two parts. BindsModule puts the
 * injected MainViewModel into a ViewModel map under its fully qualified class name, and KeyModule
 * adds that same name to the key set.
 */
package com.lanletor.tracker.presentation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class MainViewModel_HiltModules {
  private MainViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.lanletor.tracker.presentation.MainViewModel")
    public abstract ViewModel binds(MainViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Must stay identical to the StringKey in BindsModule. Renaming or moving the class without
      // updating both strings leaves them stale.
      return "com.lanletor.tracker.presentation.MainViewModel";
    }
  }
}
