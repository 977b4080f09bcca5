/*
 * Declares one permission name as a string constant for code to reference.
 */
package job.good.coin.coinapplication;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "hello.coin.omg.moon.permission.C2D_MESSAGE";
  }
}
