/*
 * Supplies DashboardViewModel objects for Dagger from seven providers: the Application, a guard
 * repository, the authentication manager, a network connectivity monitor, the data sync service, a
 * background execution manager and a service status manager. create only stores the providers.
 * Each get reads all seven in order and passes them to newInstance, which calls the view model
 * constructor. Nothing is cached, so each get yields a separate view model. Sharing of the
 * dependencies is decided by the providers passed in.
 */
package com.lanletor.tracker.presentation.dashboard;

import android.app.Application;

import com.lanletor.tracker.data.network.NetworkConnectivityMonitor;
import com.lanletor.tracker.domain.auth.AuthenticationManager;
import com.lanletor.tracker.domain.repository.GuardRepository;
import com.lanletor.tracker.domain.service.DataSyncService;
import com.lanletor.tracker.util.BackgroundExecutionManager;
import com.lanletor.tracker.util.ServiceStatusManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The providers are kept exactly as given and are only read inside get, so creating this factory
 * constructs none of the seven dependencies.
 */
public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<GuardRepository> guardRepositoryProvider;

  private final Provider<AuthenticationManager> authManagerProvider;

  private final Provider<NetworkConnectivityMonitor> networkMonitorProvider;

  private final Provider<DataSyncService> syncServiceProvider;

  private final Provider<BackgroundExecutionManager> backgroundExecutionManagerProvider;

  private final Provider<ServiceStatusManager> serviceStatusManagerProvider;

  public DashboardViewModel_Factory(Provider<Application> applicationProvider,
      Provider<GuardRepository> guardRepositoryProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<NetworkConnectivityMonitor> networkMonitorProvider,
      Provider<DataSyncService> syncServiceProvider,
      Provider<BackgroundExecutionManager> backgroundExecutionManagerProvider,
      Provider<ServiceStatusManager> serviceStatusManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.guardRepositoryProvider = guardRepositoryProvider;
    this.authManagerProvider = authManagerProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.syncServiceProvider = syncServiceProvider;
    this.backgroundExecutionManagerProvider = backgroundExecutionManagerProvider;
    this.serviceStatusManagerProvider = serviceStatusManagerProvider;
  }

  @Override
  public DashboardViewModel get() {
    // The providers are read left to right, so the Application is obtained first and the service
    // status manager last. A provider that throws stops construction, and no view model is
    // returned.
    return newInstance(applicationProvider.get(), guardRepositoryProvider.get(), authManagerProvider.get(), networkMonitorProvider.get(), syncServiceProvider.get(), backgroundExecutionManagerProvider.get(), serviceStatusManagerProvider.get());
  }

  public static DashboardViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<GuardRepository> guardRepositoryProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<NetworkConnectivityMonitor> networkMonitorProvider,
      Provider<DataSyncService> syncServiceProvider,
      Provider<BackgroundExecutionManager> backgroundExecutionManagerProvider,
      Provider<ServiceStatusManager> serviceStatusManagerProvider) {
    return new DashboardViewModel_Factory(applicationProvider, guardRepositoryProvider, authManagerProvider, networkMonitorProvider, syncServiceProvider, backgroundExecutionManagerProvider, serviceStatusManagerProvider);
  }

  /**
   * Builds the view model straight from seven ready dependencies without touching any provider.
   * The argument order is the DashboardViewModel constructor's order.
   */
  public static DashboardViewModel newInstance(Application application,
      GuardRepository guardRepository, AuthenticationManager authManager,
      NetworkConnectivityMonitor networkMonitor, DataSyncService syncService,
      BackgroundExecutionManager backgroundExecutionManager,
      ServiceStatusManager serviceStatusManager) {
    return new DashboardViewModel(application, guardRepository, authManager, networkMonitor, syncService, backgroundExecutionManager, serviceStatusManager);
  }
}
