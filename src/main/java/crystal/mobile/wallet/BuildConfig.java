package crystal.mobile.wallet;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "crystal.mobile.wallet";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "full";
  public static final int VERSION_CODE = 88;
  public static final String VERSION_NAME = "1.1.78";
}
