/*
 * Declares a one-method interface that takes a SecurityGuardApplication instance and returns
 * nothing.
 */
package com.lanletor.tracker;

public interface SecurityGuardApplication_GeneratedInjector {
  void injectSecurityGuardApplication(SecurityGuardApplication securityGuardApplication);
}
