package com.obroria.playerxtreme;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "xmw.app.playerxtreme";

  public static final String BUILD_TYPE = "signedRelease";

  public static final String VERSION_NAME = "1.2.3";

  // Field from default config.
  public static final int VERSION_CODE = 126;
}
