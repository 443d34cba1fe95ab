package io.dcloud.H57C6F73B;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.dcloud.H57C6F73B";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "YYB";
  public static final int VERSION_CODE = 342;
  public static final String VERSION_NAME = "3.4.2";
}
