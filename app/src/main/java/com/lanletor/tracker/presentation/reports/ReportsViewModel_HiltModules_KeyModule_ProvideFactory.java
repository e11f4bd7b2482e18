/*
 * Supplies KeyModule's view model key as a Factory and shares one lazily created instance through
 * InstanceHolder. provide() checks the returned string against null before handing it out.
 */
package com.lanletor.tracker.presentation.reports;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ReportsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ReportsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(ReportsViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class defers building the shared instance until create() first touches it.
   */
  private static final class InstanceHolder {
    private static final ReportsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReportsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
