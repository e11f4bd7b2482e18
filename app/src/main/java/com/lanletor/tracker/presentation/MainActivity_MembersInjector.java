/*
 * Fills the authManager and backgroundExecutionManager fields of an existing MainActivity from two
 * providers. injectMembers reads each provider once per call and hands the values to the static
 * setters, which can also be called alone to set a single field.
 */
package com.lanletor.tracker.presentation;

import com.lanletor.tracker.domain.auth.AuthenticationManager;
import com.lanletor.tracker.util.BackgroundExecutionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AuthenticationManager> authManagerProvider;

  private final Provider<BackgroundExecutionManager> backgroundExecutionManagerProvider;

  public MainActivity_MembersInjector(Provider<AuthenticationManager> authManagerProvider,
      Provider<BackgroundExecutionManager> backgroundExecutionManagerProvider) {
    this.authManagerProvider = authManagerProvider;
    this.backgroundExecutionManagerProvider = backgroundExecutionManagerProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<AuthenticationManager> authManagerProvider,
      Provider<BackgroundExecutionManager> backgroundExecutionManagerProvider) {
    return new MainActivity_MembersInjector(authManagerProvider, backgroundExecutionManagerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectAuthManager(instance, authManagerProvider.get());
    injectBackgroundExecutionManager(instance, backgroundExecutionManagerProvider.get());
  }

  public static void injectAuthManager(MainActivity instance,
      AuthenticationManager authManager) {
    instance.authManager = authManager;
  }

  public static void injectBackgroundExecutionManager(MainActivity instance,
      BackgroundExecutionManager backgroundExecutionManager) {
    instance.backgroundExecutionManager = backgroundExecutionManager;
  }
}
