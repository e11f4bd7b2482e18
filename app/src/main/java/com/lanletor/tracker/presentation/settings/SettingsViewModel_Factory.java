/*
 * Builds SettingsViewModel instances from three providers: a battery monitor, a storage manager
 * and an integration test helper. create() stores the providers. get() resolves them in that order
 * at call time and passes the results to newInstance(), which calls the constructor directly.
 */
package com.lanletor.tracker.presentation.settings;

import com.lanletor.tracker.util.BatteryMonitor;
import com.lanletor.tracker.util.IntegrationTestHelper;
import com.lanletor.tracker.util.StorageManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<BatteryMonitor> batteryMonitorProvider;

  private final Provider<StorageManager> storageManagerProvider;

  private final Provider<IntegrationTestHelper> integrationTestHelperProvider;

  public SettingsViewModel_Factory(Provider<BatteryMonitor> batteryMonitorProvider,
      Provider<StorageManager> storageManagerProvider,
      Provider<IntegrationTestHelper> integrationTestHelperProvider) {
    this.batteryMonitorProvider = batteryMonitorProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.integrationTestHelperProvider = integrationTestHelperProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Resolution happens on each get() call, so each view model gets whatever the providers return
    // at that moment rather than values captured when the factory was made.
    return newInstance(batteryMonitorProvider.get(), storageManagerProvider.get(), integrationTestHelperProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<BatteryMonitor> batteryMonitorProvider,
      Provider<StorageManager> storageManagerProvider,
      Provider<IntegrationTestHelper> integrationTestHelperProvider) {
    return new SettingsViewModel_Factory(batteryMonitorProvider, storageManagerProvider, integrationTestHelperProvider);
  }

  /**
   * Callable without any providers when the three dependencies are already in hand.
   */
  public static SettingsViewModel newInstance(BatteryMonitor batteryMonitor,
      StorageManager storageManager, IntegrationTestHelper integrationTestHelper) {
    return new SettingsViewModel(batteryMonitor, storageManager, integrationTestHelper);
  }
}
