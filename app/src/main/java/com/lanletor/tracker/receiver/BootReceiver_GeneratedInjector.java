/*
 * Declares the hook through which a component field-injects a BootReceiver instance.
 */
package com.lanletor.tracker.receiver;

public interface BootReceiver_GeneratedInjector {
  void injectBootReceiver(BootReceiver bootReceiver);
}
