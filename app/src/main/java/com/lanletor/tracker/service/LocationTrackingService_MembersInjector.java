/*
 * Fills seven dependency fields of a LocationTrackingService after the service object exists:
 * repository, boundary manager, adaptive location manager, battery monitor, movement detector,
 * error handler and service status manager. The constructor and create() only store providers.
 * injectMembers() resolves each provider at call time and passes the result to a matching static
 * setter, which assigns the service's field. This class sets none of these fields until
 * injectMembers() has run, so service code that reads them must run afterwards.
 */
package com.lanletor.tracker.service;

import com.lanletor.tracker.domain.boundary.BoundaryManager;
import com.lanletor.tracker.domain.location.AdaptiveLocationManager;
import com.lanletor.tracker.domain.repository.GuardRepository;
import com.lanletor.tracker.util.BatteryMonitor;
import com.lanletor.tracker.util.ErrorHandler;
import com.lanletor.tracker.util.MovementDetector;
import com.lanletor.tracker.util.ServiceStatusManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationTrackingService_MembersInjector implements MembersInjector<LocationTrackingService> {
  /**
   * Each provider field is final and read only inside injectMembers(), so swapping a dependency
   * means building a new injector.
   */
  private final Provider<GuardRepository> guardRepositoryProvider;

  private final Provider<BoundaryManager> boundaryManagerProvider;

  private final Provider<AdaptiveLocationManager> adaptiveLocationManagerProvider;

  private final Provider<BatteryMonitor> batteryMonitorProvider;

  private final Provider<MovementDetector> movementDetectorProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  private final Provider<ServiceStatusManager> serviceStatusManagerProvider;

  public LocationTrackingService_MembersInjector(Provider<GuardRepository> guardRepositoryProvider,
      Provider<BoundaryManager> boundaryManagerProvider,
      Provider<AdaptiveLocationManager> adaptiveLocationManagerProvider,
      Provider<BatteryMonitor> batteryMonitorProvider,
      Provider<MovementDetector> movementDetectorProvider,
      Provider<ErrorHandler> errorHandlerProvider,
      Provider<ServiceStatusManager> serviceStatusManagerProvider) {
    this.guardRepositoryProvider = guardRepositoryProvider;
    this.boundaryManagerProvider = boundaryManagerProvider;
    this.adaptiveLocationManagerProvider = adaptiveLocationManagerProvider;
    this.batteryMonitorProvider = batteryMonitorProvider;
    this.movementDetectorProvider = movementDetectorProvider;
    this.errorHandlerProvider = errorHandlerProvider;
    this.serviceStatusManagerProvider = serviceStatusManagerProvider;
  }

  /**
   * Static entry point that returns the injector typed as the MembersInjector interface; it does
   * nothing beyond calling the constructor.
   */
  public static MembersInjector<LocationTrackingService> create(
      Provider<GuardRepository> guardRepositoryProvider,
      Provider<BoundaryManager> boundaryManagerProvider,
      Provider<AdaptiveLocationManager> adaptiveLocationManagerProvider,
      Provider<BatteryMonitor> batteryMonitorProvider,
      Provider<MovementDetector> movementDetectorProvider,
      Provider<ErrorHandler> errorHandlerProvider,
      Provider<ServiceStatusManager> serviceStatusManagerProvider) {
    return new LocationTrackingService_MembersInjector(guardRepositoryProvider, boundaryManagerProvider, adaptiveLocationManagerProvider, batteryMonitorProvider, movementDetectorProvider, errorHandlerProvider, serviceStatusManagerProvider);
  }

  @Override
  public void injectMembers(LocationTrackingService instance) {
    // Fields are set one by one in this order. A provider that throws stops the sequence, leaving
    // later fields such as serviceStatusManager unset while earlier ones already hold values.
    injectGuardRepository(instance, guardRepositoryProvider.get());
    injectBoundaryManager(instance, boundaryManagerProvider.get());
    injectAdaptiveLocationManager(instance, adaptiveLocationManagerProvider.get());
    injectBatteryMonitor(instance, batteryMonitorProvider.get());
    injectMovementDetector(instance, movementDetectorProvider.get());
    injectErrorHandler(instance, errorHandlerProvider.get());
    injectServiceStatusManager(instance, serviceStatusManagerProvider.get());
  }

  /**
   * Each setter is a single assignment with no null check, so passing null clears the field. The
   * setters can be called directly to fill one field without the providers.
   */
  public static void injectGuardRepository(LocationTrackingService instance,
      GuardRepository guardRepository) {
    instance.guardRepository = guardRepository;
  }

  public static void injectBoundaryManager(LocationTrackingService instance,
      BoundaryManager boundaryManager) {
    instance.boundaryManager = boundaryManager;
  }

  public static void injectAdaptiveLocationManager(LocationTrackingService instance,
      AdaptiveLocationManager adaptiveLocationManager) {
    instance.adaptiveLocationManager = adaptiveLocationManager;
  }

  public static void injectBatteryMonitor(LocationTrackingService instance,
      BatteryMonitor batteryMonitor) {
    instance.batteryMonitor = batteryMonitor;
  }

  public static void injectMovementDetector(LocationTrackingService instance,
      MovementDetector movementDetector) {
    instance.movementDetector = movementDetector;
  }

  public static void injectErrorHandler(LocationTrackingService instance,
      ErrorHandler errorHandler) {
    instance.errorHandler = errorHandler;
  }

  /**
   * This is the last field injectMembers() writes, so it is the one most likely to remain unset if
   * an earlier provider fails.
   */
  public static void injectServiceStatusManager(LocationTrackingService instance,
      ServiceStatusManager serviceStatusManager) {
    instance.serviceStatusManager = serviceStatusManager;
  }
}
