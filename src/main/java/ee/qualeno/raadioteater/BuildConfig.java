package ee.qualeno.raadioteater;

public final class BuildConfig {
  public static final String APPLICATION_ID = "ee.qualeno.raadioteater";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final int VERSION_CODE = 28;

  public static final String VERSION_NAME = "3.2.2";
}
