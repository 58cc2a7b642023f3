package jp.melvoza.game.android.ahg;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "jp.melvoza.game.android.ahg";
  public static final String BUILD_TYPE = "production";
}
