/*
 * Hooks DashboardViewModel into Hilt's view model lookup. BindsModule binds the injected instance
 * into the ViewModel map keyed by the class's fully qualified name, and KeyModule adds that name
 * to the key set.
 */
package com.lanletor.tracker.presentation.dashboard;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class DashboardViewModel_HiltModules {
  private DashboardViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.lanletor.tracker.presentation.dashboard.DashboardViewModel")
    public abstract ViewModel binds(DashboardViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // The same string as the StringKey in BindsModule. The two must be changed together if the
      // class is renamed or moved.
      return "com.lanletor.tracker.presentation.dashboard.DashboardViewModel";
    }
  }
}
