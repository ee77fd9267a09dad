/*
 * Holds ids of XML resources under type byte 0x17, three consecutive values from 0x7f170005 to
 * 0x7f170007.
 */
package com.pelberen.sdk;

public final class R$xml {
  public static int image_share_filepaths = 0x7f170005;

  public static int network_security_config = 0x7f170006;

  public static int provider_paths = 0x7f170007;

  private R$xml() {}
}
