package com.evnoza.common;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  @Deprecated
  public static final String APPLICATION_ID = "com.evnoza.common";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String CCAVENU = "http://shop.example/shopapp/jsp/GetRSA.jsp?";
  public static final String CURRENCY = "INR";
  public static final String PASS = "";
  public static final String PATH = "https://www.shop.example";
  public static final String ROOT = "/shopapp/faces/jsp/apiService.jsp";
  public static final String TOPIC = "notification";
  public static final String USER = "";
}
