/*
 * Wraps one SettingsSyncModel in a public final field set by the constructor.
 */
package app.session;

import com.pelberen.sdk.models.chat.SettingsSyncModel;

public class SettingsSyncHolder {
  public final SettingsSyncModel settings;

  public SettingsSyncHolder(SettingsSyncModel settings) {
    this.settings = settings;
  }
}
