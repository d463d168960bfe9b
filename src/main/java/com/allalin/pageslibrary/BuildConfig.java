package com.allalin.pageslibrary;

/**
 * Automatic generated file.
 * DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.allalin.pageslibrary";
  public static final String BUILD_TYPE = "release";
  public static final String SHOW_DIMENSIONS = "false";
  public static final String EDIT_TOUCH_WEBVIEWER = "false";
  public static final String SHOW_BACKGROUND_FEEDBACK = "false";
  public static final String SHOW_ELEMENTS_IN_COLOR = "false";
  public static final String SHOW_ENDS = "false";
}
