/*
 * Registers SettingsViewModel for Hilt's view model lookup. BindsModule puts the class into the
 * view model map under a string key, and KeyModule adds the same string to the key set.
 */
package com.lanletor.tracker.presentation.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SettingsViewModel_HiltModules {
  private SettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.lanletor.tracker.presentation.settings.SettingsViewModel")
    public abstract ViewModel binds(SettingsViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.lanletor.tracker.presentation.settings.SettingsViewModel";
    }
  }
}
