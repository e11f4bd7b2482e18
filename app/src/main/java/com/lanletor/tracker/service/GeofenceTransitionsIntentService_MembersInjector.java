/*
 * Fills the boundaryManager and guardRepository fields of a GeofenceTransitionsIntentService after
 * it exists. injectMembers() resolves both providers at call time and routes each result through a
 * static setter. The setters can also be called on their own to put chosen objects into the
 * fields.
 */
package com.lanletor.tracker.service;

import com.lanletor.tracker.domain.boundary.BoundaryManager;
import com.lanletor.tracker.domain.repository.GuardRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GeofenceTransitionsIntentService_MembersInjector implements MembersInjector<GeofenceTransitionsIntentService> {
  private final Provider<BoundaryManager> boundaryManagerProvider;

  private final Provider<GuardRepository> guardRepositoryProvider;

  public GeofenceTransitionsIntentService_MembersInjector(
      Provider<BoundaryManager> boundaryManagerProvider,
      Provider<GuardRepository> guardRepositoryProvider) {
    this.boundaryManagerProvider = boundaryManagerProvider;
    this.guardRepositoryProvider = guardRepositoryProvider;
  }

  public static MembersInjector<GeofenceTransitionsIntentService> create(
      Provider<BoundaryManager> boundaryManagerProvider,
      Provider<GuardRepository> guardRepositoryProvider) {
    return new GeofenceTransitionsIntentService_MembersInjector(boundaryManagerProvider, guardRepositoryProvider);
  }

  @Override
  public void injectMembers(GeofenceTransitionsIntentService instance) {
    // The boundary manager is set before the repository; neither setter reads the other field, so
    // this order has no effect on the values stored.
    injectBoundaryManager(instance, boundaryManagerProvider.get());
    injectGuardRepository(instance, guardRepositoryProvider.get());
  }

  /**
   * Plain field assignment; the service's field must be reachable from this package.
   */
  public static void injectBoundaryManager(GeofenceTransitionsIntentService instance,
      BoundaryManager boundaryManager) {
    instance.boundaryManager = boundaryManager;
  }

  public static void injectGuardRepository(GeofenceTransitionsIntentService instance,
      GuardRepository guardRepository) {
    instance.guardRepository = guardRepository;
  }
}
