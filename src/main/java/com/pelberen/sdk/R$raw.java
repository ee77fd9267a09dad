/*
 * Holds ids of raw resources under type byte 0x13. Each id opens the bundled file unchanged, for
 * example through Resources.openRawResource, which returns an InputStream that the caller must
 * close.
 */
package com.pelberen.sdk;

public final class R$raw {
  public static int auth_config = 0x7f130001;

  public static int bluetooth_devices = 0x7f130002;

  public static int certca = 0x7f130003;

  public static int close_ptt = 0x7f130004;

  public static int error_ptt = 0x7f130006;

  public static int firebase_common_keep = 0x7f130007;

  public static int incoming_chat = 0x7f130008;

  public static int interrupted = 0x7f130009;

  public static int open_ptt = 0x7f13000a;

  public static int pending_ptt = 0x7f13000b;

  public static int ptt_busy = 0x7f13000d;

  public static int ptt_busy_new = 0x7f13000e;

  public static int ptt_in = 0x7f13000f;

  public static int siren = 0x7f130010;

  public static int sos = 0x7f130011;

  public static int splas_alert = 0x7f130012;

  private R$raw() {}
}
