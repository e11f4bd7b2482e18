/*
 * Builds ReportsViewModel instances for dependency injection, holding one provider per constructor
 * argument and resolving them only when get() runs. create() wraps four providers in a factory.
 * get() pulls a repository, a report service, a file export service and a Context from them, in
 * that order. newInstance() passes the four objects straight to the view model constructor, and it
 * can also be called directly with ready objects, bypassing the providers.
 */
package com.lanletor.tracker.presentation.reports;

import android.content.Context;

import com.lanletor.tracker.domain.repository.GuardRepository;
import com.lanletor.tracker.domain.service.FileExportService;
import com.lanletor.tracker.domain.service.ReportService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportsViewModel_Factory implements Factory<ReportsViewModel> {
  private final Provider<GuardRepository> guardRepositoryProvider;

  private final Provider<ReportService> reportServiceProvider;

  private final Provider<FileExportService> fileExportServiceProvider;

  private final Provider<Context> contextProvider;

  public ReportsViewModel_Factory(Provider<GuardRepository> guardRepositoryProvider,
      Provider<ReportService> reportServiceProvider,
      Provider<FileExportService> fileExportServiceProvider, Provider<Context> contextProvider) {
    this.guardRepositoryProvider = guardRepositoryProvider;
    this.reportServiceProvider = reportServiceProvider;
    this.fileExportServiceProvider = fileExportServiceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ReportsViewModel get() {
    // Providers are asked at call time, not when the factory is built, so the view model receives
    // whatever each provider yields at this moment.
    return newInstance(guardRepositoryProvider.get(), reportServiceProvider.get(), fileExportServiceProvider.get(), contextProvider.get());
  }

  public static ReportsViewModel_Factory create(Provider<GuardRepository> guardRepositoryProvider,
      Provider<ReportService> reportServiceProvider,
      Provider<FileExportService> fileExportServiceProvider, Provider<Context> contextProvider) {
    return new ReportsViewModel_Factory(guardRepositoryProvider, reportServiceProvider, fileExportServiceProvider, contextProvider);
  }

  /**
   * This is a plain constructor call with no null checks on the four arguments.
   */
  public static ReportsViewModel newInstance(GuardRepository guardRepository,
      ReportService reportService, FileExportService fileExportService, Context context) {
    return new ReportsViewModel(guardRepository, reportService, fileExportService, context);
  }
}
