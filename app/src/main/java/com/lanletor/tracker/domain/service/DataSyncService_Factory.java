/*
 * Builds DataSyncService objects for Dagger from six providers: the sync queue, location record
 * and absence event DAOs, the remote API, a network connectivity monitor and an error handler.
 * create only stores the providers. Each get reads all six and passes the results to newInstance,
 * which calls the DataSyncService constructor. Nothing is cached here, so every get constructs a
 * new service. Whether its dependencies are shared is decided by the providers supplied.
 */
package com.lanletor.tracker.domain.service;

import com.lanletor.tracker.data.local.dao.AbsenceEventDao;
import com.lanletor.tracker.data.local.dao.LocationRecordDao;
import com.lanletor.tracker.data.local.dao.SyncQueueDao;
import com.lanletor.tracker.data.network.NetworkConnectivityMonitor;
import com.lanletor.tracker.data.remote.SecurityGuardApi;
import com.lanletor.tracker.util.ErrorHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataSyncService_Factory implements Factory<DataSyncService> {
  /**
   * Each provider field is final and set once in the constructor. It is read only inside get, so
   * creating the factory builds none of the dependencies.
   */
  private final Provider<SyncQueueDao> syncQueueDaoProvider;

  private final Provider<LocationRecordDao> locationRecordDaoProvider;

  private final Provider<AbsenceEventDao> absenceEventDaoProvider;

  private final Provider<SecurityGuardApi> apiProvider;

  private final Provider<NetworkConnectivityMonitor> networkMonitorProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public DataSyncService_Factory(Provider<SyncQueueDao> syncQueueDaoProvider,
      Provider<LocationRecordDao> locationRecordDaoProvider,
      Provider<AbsenceEventDao> absenceEventDaoProvider, Provider<SecurityGuardApi> apiProvider,
      Provider<NetworkConnectivityMonitor> networkMonitorProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.syncQueueDaoProvider = syncQueueDaoProvider;
    this.locationRecordDaoProvider = locationRecordDaoProvider;
    this.absenceEventDaoProvider = absenceEventDaoProvider;
    this.apiProvider = apiProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public DataSyncService get() {
    // The providers are read left to right. If one throws, the later ones are never read and no
    // service is built.
    return newInstance(syncQueueDaoProvider.get(), locationRecordDaoProvider.get(), absenceEventDaoProvider.get(), apiProvider.get(), networkMonitorProvider.get(), errorHandlerProvider.get());
  }

  public static DataSyncService_Factory create(Provider<SyncQueueDao> syncQueueDaoProvider,
      Provider<LocationRecordDao> locationRecordDaoProvider,
      Provider<AbsenceEventDao> absenceEventDaoProvider, Provider<SecurityGuardApi> apiProvider,
      Provider<NetworkConnectivityMonitor> networkMonitorProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new DataSyncService_Factory(syncQueueDaoProvider, locationRecordDaoProvider, absenceEventDaoProvider, apiProvider, networkMonitorProvider, errorHandlerProvider);
  }

  /**
   * Constructs the service straight from ready dependencies without any provider, taking its
   * arguments in the same order as the DataSyncService constructor.
   */
  public static DataSyncService newInstance(SyncQueueDao syncQueueDao,
      LocationRecordDao locationRecordDao, AbsenceEventDao absenceEventDao, SecurityGuardApi api,
      NetworkConnectivityMonitor networkMonitor, ErrorHandler errorHandler) {
    return new DataSyncService(syncQueueDao, locationRecordDao, absenceEventDao, api, networkMonitor, errorHandler);
  }
}
