/*
 * Holds ids of layout resources, and each field is a key that an inflater turns into a view tree.
 * The values carry type byte 0x0d and rise with the field names. The class stores numbers only, so
 * inflating, attaching and finding child views by R$id values all happen in callers.
 */
package com.pelberen.sdk;

/**
 * The class is final and its static fields are not, so the values are read at run time rather than
 * inlined, and a switch statement over them will not compile.
 */
public final class R$layout {
  /**
   * The abc_ fields run without gaps from 0x7f0d0000 to 0x7f0d001b, 28 fields in all, and the next
   * field jumps to 0x7f0d004b.
   */
  public static int abc_action_bar_title_item = 0x7f0d0000;

  public static int abc_action_bar_up_container = 0x7f0d0001;

  public static int abc_action_menu_item_layout = 0x7f0d0002;

  public static int abc_action_menu_layout = 0x7f0d0003;

  public static int abc_action_mode_bar = 0x7f0d0004;

  public static int abc_action_mode_close_item_material = 0x7f0d0005;

  public static int abc_activity_chooser_view = 0x7f0d0006;

  public static int abc_activity_chooser_view_list_item = 0x7f0d0007;

  public static int abc_alert_dialog_button_bar_material = 0x7f0d0008;

  public static int abc_alert_dialog_material = 0x7f0d0009;

  public static int abc_alert_dialog_title_material = 0x7f0d000a;

  public static int abc_cascading_menu_item_layout = 0x7f0d000b;

  public static int abc_dialog_title_material = 0x7f0d000c;

  public static int abc_expanded_menu_layout = 0x7f0d000d;

  public static int abc_list_menu_item_checkbox = 0x7f0d000e;

  public static int abc_list_menu_item_icon = 0x7f0d000f;

  public static int abc_list_menu_item_layout = 0x7f0d0010;

  public static int abc_list_menu_item_radio = 0x7f0d0011;

  public static int abc_popup_menu_header_item_layout = 0x7f0d0012;

  public static int abc_popup_menu_item_layout = 0x7f0d0013;

  public static int abc_screen_content_include = 0x7f0d0014;

  public static int abc_screen_simple = 0x7f0d0015;

  public static int abc_screen_simple_overlay_action_mode = 0x7f0d0016;

  public static int abc_screen_toolbar = 0x7f0d0017;

  public static int abc_search_dropdown_item_icons_2line = 0x7f0d0018;

  public static int abc_search_view = 0x7f0d0019;

  public static int abc_select_dialog_material = 0x7f0d001a;

  public static int abc_tooltip = 0x7f0d001b;

  public static int browser_actions_context_menu_page = 0x7f0d004b;

  public static int browser_actions_context_menu_row = 0x7f0d004c;

  public static int custom_dialog = 0x7f0d006b;

  /**
   * The notification_ fields cover 0x7f0d0118 through 0x7f0d0126, fifteen consecutive values
   * ordered by name.
   */
  public static int notification_action = 0x7f0d0118;

  public static int notification_action_tombstone = 0x7f0d0119;

  public static int notification_media_action = 0x7f0d011a;

  public static int notification_media_cancel_action = 0x7f0d011b;

  public static int notification_template_big_media = 0x7f0d011c;

  public static int notification_template_big_media_custom = 0x7f0d011d;

  public static int notification_template_big_media_narrow = 0x7f0d011e;

  public static int notification_template_big_media_narrow_custom = 0x7f0d011f;

  public static int notification_template_custom_big = 0x7f0d0120;

  public static int notification_template_icon_group = 0x7f0d0121;

  public static int notification_template_lines_media = 0x7f0d0122;

  public static int notification_template_media = 0x7f0d0123;

  public static int notification_template_media_custom = 0x7f0d0124;

  public static int notification_template_part_chronometer = 0x7f0d0125;

  public static int notification_template_part_time = 0x7f0d0126;

  public static int select_dialog_item_material = 0x7f0d0180;

  public static int select_dialog_multichoice_material = 0x7f0d0181;

  public static int select_dialog_singlechoice_material = 0x7f0d0182;

  public static int support_simple_spinner_dropdown_item = 0x7f0d01f4;

  /**
   * The private constructor keeps the class from being instantiated, and fields are read
   * statically, as in R$layout.abc_tooltip.
   */
  private R$layout() {}
}
