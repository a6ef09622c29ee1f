package com.brinovo.android.backspin.common;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.brinovo.android.backspin.common";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 3011000;
  public static final String VERSION_NAME = "3.11.0";
  public static final String BACKSPIN_URL_PRD = "https://live01.sdk-server.example";
  public static final String BACKSPIN_URL_DEV = "https://dev.sdk-server.example";
  public static final String BACKSPIN_URL_QA = "https://qa.sdk-server.example";
  public static final String BACKSPIN_URL_UAT = "https://uat.sdk-server.example";
}
