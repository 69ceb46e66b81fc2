package com.melsanor.app.push;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.melsanor.app.push";
  public static final String BUILD_TYPE = "release";
    // Field from build type: release
    public static final String J_APP_KEY = "YOUR_JPUSH_APP_KEY";
}
