package dev.lanrivik.simplenotes;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "dev.example.simplenotes.debug";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "fdroid";
  public static final int VERSION_CODE = 42;
  public static final String VERSION_NAME = "2.9.0-debug";
  public static final boolean SYNC_DEBUG_LOGGING_DEFAULT = false;
}
