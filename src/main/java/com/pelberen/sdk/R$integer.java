/*
 * Holds ids of integer resources, not their values: a field such as 0x7f0b0000 is a key to pass to
 * Resources.getInteger, which returns the configured number.
 */
package com.pelberen.sdk;

public final class R$integer {
  public static int abc_config_activityDefaultDur = 0x7f0b0000;

  public static int abc_config_activityShortDur = 0x7f0b0001;

  public static int cancel_button_image_alpha = 0x7f0b0004;

  public static int config_tooltipAnimTime = 0x7f0b0006;

  public static int google_play_services_version = 0x7f0b000b;

  public static int status_bar_notification_info_maxnum = 0x7f0b004d;

  private R$integer() {}
}
