/*
 * Makes LoginViewModel reachable through Hilt's view model lookup. BindsModule maps the class name
 * string to the injected LoginViewModel as a ViewModel, while KeyModule contributes the same
 * string to the key set. Both nested classes have private constructors and expose only annotated
 * binding methods.
 */
package com.lanletor.tracker.presentation.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class LoginViewModel_HiltModules {
  private LoginViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.lanletor.tracker.presentation.auth.LoginViewModel")
    public abstract ViewModel binds(LoginViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Has to match the StringKey value above character for character and follow the class's
      // package and name if either changes.
      return "com.lanletor.tracker.presentation.auth.LoginViewModel";
    }
  }
}
