/*
 * Wraps one ExtendLocation in a public final field assigned by the constructor.
 */
package app.session;

import com.pelberen.sdk.models.location.ExtendLocation;

public class LocationHolder {
  public final ExtendLocation location;

  public LocationHolder(ExtendLocation location) {
    this.location = location;
  }
}
