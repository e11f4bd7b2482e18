/*
 * Declares the hook through which a component field-injects a GeofenceTransitionsIntentService.
 */
package com.lanletor.tracker.service;

public interface GeofenceTransitionsIntentService_GeneratedInjector {
  void injectGeofenceTransitionsIntentService(
      GeofenceTransitionsIntentService geofenceTransitionsIntentService);
}
