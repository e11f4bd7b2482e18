/*
 * Supplies FileExportService objects for Dagger from a Context provider. create stores the
 * provider, and each get reads the context from it and constructs a new service through
 * newInstance, so nothing is cached here.
 */
package com.lanletor.tracker.domain.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FileExportService_Factory implements Factory<FileExportService> {
  private final Provider<Context> contextProvider;

  public FileExportService_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FileExportService get() {
    return newInstance(contextProvider.get());
  }

  public static FileExportService_Factory create(Provider<Context> contextProvider) {
    return new FileExportService_Factory(contextProvider);
  }

  public static FileExportService newInstance(Context context) {
    return new FileExportService(context);
  }
}
