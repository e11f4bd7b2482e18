/*
 * Fills BootReceiver's authManager field after the receiver is created. injectMembers() resolves
 * the AuthenticationManager provider and hands the result to injectAuthManager(), which writes the
 * field directly.
 */
package com.lanletor.tracker.receiver;

import com.lanletor.tracker.domain.auth.AuthenticationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BootReceiver_MembersInjector implements MembersInjector<BootReceiver> {
  private final Provider<AuthenticationManager> authManagerProvider;

  public BootReceiver_MembersInjector(Provider<AuthenticationManager> authManagerProvider) {
    this.authManagerProvider = authManagerProvider;
  }

  public static MembersInjector<BootReceiver> create(
      Provider<AuthenticationManager> authManagerProvider) {
    return new BootReceiver_MembersInjector(authManagerProvider);
  }

  @Override
  public void injectMembers(BootReceiver instance) {
    injectAuthManager(instance, authManagerProvider.get());
  }

  /**
   * Plain assignment with no check, so a null argument leaves the field null.
   */
  public static void injectAuthManager(BootReceiver instance, AuthenticationManager authManager) {
    instance.authManager = authManager;
  }
}
