/*
 * Builds a MainViewModel for Dagger from an AuthenticationManager provider. create only wraps the
 * provider without building anything. get reads the provider on every call and constructs a fresh
 * view model through newInstance.
 */
package com.lanletor.tracker.presentation;

import com.lanletor.tracker.domain.auth.AuthenticationManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<AuthenticationManager> authManagerProvider;

  public MainViewModel_Factory(Provider<AuthenticationManager> authManagerProvider) {
    this.authManagerProvider = authManagerProvider;
  }

  @Override
  public MainViewModel get() {
    return newInstance(authManagerProvider.get());
  }

  public static MainViewModel_Factory create(Provider<AuthenticationManager> authManagerProvider) {
    return new MainViewModel_Factory(authManagerProvider);
  }

  public static MainViewModel newInstance(AuthenticationManager authManager) {
    return new MainViewModel(authManager);
  }
}
