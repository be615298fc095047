package com.eltelor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.eltelor.prabhupay";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wallet";
  public static final int VERSION_CODE = 450;
  public static final String VERSION_NAME = "2.10.3-wallet";
  public static final int SERVER = 0;
  public static final String MSERVER = "";
  public static final boolean ENC = true;
  public static final boolean MOCKED = false;
}
