/*
 * Declares the injection entry point that fills a MainActivity's fields.
 */
package com.lanletor.tracker.presentation;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
