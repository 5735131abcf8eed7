package com.alleno.photo;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.alleno.photo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prd";
  public static final int VERSION_CODE = 220;
  public static final String VERSION_NAME = "3.7.8";
  public static final boolean DEBUG = false;
}
