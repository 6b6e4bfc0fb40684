package com.torrino.eworldtech.whendidi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torrino.eworldtech.whendidi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "play";
  public static final int VERSION_CODE = 132;
  public static final String VERSION_NAME = "3.6.1";
}
