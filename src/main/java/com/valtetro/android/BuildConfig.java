package com.valtetro.android;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.valtetro.android";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 109;
  public static final String VERSION_NAME = "2.8.1";
  
  //custom config start
  public static final String APP_TYPE = "SDK";
  public static final String API_VERSION = "v1.0.0";
  public static final String APP_VERSION = "v2.8.1";
  public static final boolean USE_OK_HTTP_LOGGING_INTERCEPTOR = false;
  //custom config end
}
