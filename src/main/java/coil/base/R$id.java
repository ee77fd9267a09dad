/*
 * Holds one static int resource id; the private constructor prevents instances.
 */
package coil.base;

public final class R$id {
  private R$id() {
  }

  public static int coil_request_manager = 2131362252;
}
