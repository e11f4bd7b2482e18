/*
 * Creates ReportService objects, which need no dependencies. Every get builds a new service, while
 * create always returns one shared factory held lazily in InstanceHolder.
 */
package com.lanletor.tracker.domain.service;

import dagger.internal.Factory;

public final class ReportService_Factory implements Factory<ReportService> {
  @Override
  public ReportService get() {
    return newInstance();
  }

  public static ReportService_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ReportService newInstance() {
    return new ReportService();
  }

  private static final class InstanceHolder {
    private static final ReportService_Factory INSTANCE = new ReportService_Factory();
  }
}
