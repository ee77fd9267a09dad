/*
 * Holds ids of interpolator resources under type byte 0x0c, with seven fields numbered 0x7f0c0000
 * to 0x7f0c0006 without gaps. Loading one, for example through AnimationUtils.loadInterpolator,
 * turns the id into an interpolator object.
 */
package com.pelberen.sdk;

public final class R$interpolator {
  public static int btn_checkbox_checked_mtrl_animation_interpolator_0 = 0x7f0c0000;

  public static int btn_checkbox_checked_mtrl_animation_interpolator_1 = 0x7f0c0001;

  public static int btn_checkbox_unchecked_mtrl_animation_interpolator_0 = 0x7f0c0002;

  public static int btn_checkbox_unchecked_mtrl_animation_interpolator_1 = 0x7f0c0003;

  public static int btn_radio_to_off_mtrl_animation_interpolator_0 = 0x7f0c0004;

  public static int btn_radio_to_on_mtrl_animation_interpolator_0 = 0x7f0c0005;

  public static int fast_out_slow_in = 0x7f0c0006;

  private R$interpolator() {}
}
