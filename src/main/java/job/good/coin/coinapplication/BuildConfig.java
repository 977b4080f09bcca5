package job.good.coin.coinapplication;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "hello.coin.omg.moon";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "OMG";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.2.0";
}
