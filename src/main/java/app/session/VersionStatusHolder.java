/*
 * Carries a fixed version status together with a mutable flagged marker that starts false and that
 * callers may set.
 */
package app.session;

import com.pelberen.sdk.models.VersionStatus;

public class VersionStatusHolder {
  public final VersionStatus versionStatus;
  public boolean flagged = false;

  public VersionStatusHolder(VersionStatus versionStatus) {
    this.versionStatus = versionStatus;
  }
}
