package my.com.elnefen.SSMobileWalletKit;

public final class BuildConfig {
  public static final boolean ENABLE_BYPASS_SSL = false;
  public static final boolean IS_STANDARD_SDK = true;
  public static final String CLIENT_CODE = "";
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "my.com.elnefen.SSMobileWalletKit";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 30402;
  public static final String VERSION_NAME = "3.4.2";
  public static final String LIB_COPYRIGHT = "Example Labs Ltd";
}
