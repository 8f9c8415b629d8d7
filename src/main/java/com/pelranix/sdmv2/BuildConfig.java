package com.pelranix.sdmv2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.pelranix.sdmv2";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 217;
  public static final String VERSION_NAME = "3.2.7";
  public static final long TIMESTAMP = 1791231636593L;
}
