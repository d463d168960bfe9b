package com.allalin.twixlreader;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.dps.traveller";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.0.2";
  public static final int VERSION_CODE = 300000002;
  public static final String APP_KEY = "traveller";
  public static final String APP_TYPE = "single";
  public static final String APP_BUILD_TYPE = "android-google-play";
  public static final String ENVIRONMENT = "production";
  public static final boolean SCANNED_APP = false;
  public static final boolean REVIEWER_MODE = false;
  public static final boolean SHOW_UNPUBLISHED_ARTICLES = false;
  public static final String NAV_BAR_FOREGROUND_COLOR = "#FFFFFF";
  public static final String NAV_BAR_TINT_COLOR = "#FFFFFF";
  public static final String APP_TINT_COLOR = "#1565C0";
}
