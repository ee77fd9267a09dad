/*
 * Boxes one boolean, fixed at construction and read through getFlag.
 */
package app.session;

public class FlagHolder {
  private final boolean flag;

  public FlagHolder(boolean flag) {
    this.flag = flag;
  }

  public boolean getFlag() {
    return flag;
  }
}
