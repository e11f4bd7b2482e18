/*
 * Declares the hook through which a component field-injects a LocationTrackingService.
 */
package com.lanletor.tracker.service;

public interface LocationTrackingService_GeneratedInjector {
  void injectLocationTrackingService(LocationTrackingService locationTrackingService);
}
