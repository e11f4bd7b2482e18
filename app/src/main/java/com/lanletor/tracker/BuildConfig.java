package com.lanletor.tracker;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.lanletor.tracker";

  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "3.3-auto-cleanup";

  public static final int VERSION_CODE = 24;
}
