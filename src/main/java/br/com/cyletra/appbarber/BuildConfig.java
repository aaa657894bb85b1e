package br.com.cyletra.appbarber;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.startapp.appbarber";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 185;
  public static final String VERSION_NAME = "2.8.5";
}
