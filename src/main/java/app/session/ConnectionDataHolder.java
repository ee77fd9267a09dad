/*
 * Wraps one ConnectionData value in a final field, which the constructor sets and the getter
 * returns as the same reference.
 */
package app.session;

import com.pelberen.sdk.models.ConnectionData;

public class ConnectionDataHolder {
  private final ConnectionData connectionData;

  public ConnectionDataHolder(ConnectionData connectionData) {
    this.connectionData = connectionData;
  }

  public ConnectionData getConnectionData() {
    return connectionData;
  }
}
