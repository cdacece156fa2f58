package com.ralnoria;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ralnoria.gayxchange";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "Gayxchange";
  public static final int VERSION_CODE = 127;
  public static final String VERSION_NAME = "1.0.24";
}
