/*
 * Connection kinds with int codes from -1 to 3, converted both ways by get and fromValue.
 */
package com.pelberen.sdk.models;

public enum ConnectionType {
  Unknown(-1),
  None(0),
  Mobile(1),
  Wifi(2),
  Ethernet(3);

  private int value;
  private ConnectionType(int value) {
    this.value = value;
  }

  /**
   * For example, -1 gives Unknown and 2 gives Wifi, while 4 returns null.
   */
  public static ConnectionType fromValue(int value) {
    for (ConnectionType x: ConnectionType.values()) {
      if (x.value == value) {
        return x;
      }
    }
    return null;
  }

  public int get() {
    return value;
  }

  @Override
  public String toString() {
    return this.name();
  }
}
