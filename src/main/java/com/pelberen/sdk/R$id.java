/*
 * Holds integer identifiers for views, tags and attribute values that Android resource lookups
 * take, one field per entry of the id resource type. Every value has the high byte 0x7f and the
 * type byte 0x0a, and the low 16 bits differ per field, so no two fields in the class share a
 * value. Callers read these fields in place of literal numbers, for example passing one to
 * findViewById or using one as a key for View.setTag. The class stores numbers only and has no
 * behavior of its own.
 */
package com.pelberen.sdk;

/**
 * The fields are public static but not final, so they are not compile-time constants: Java will
 * not inline them into callers, and they cannot be used as case labels in a switch statement, so
 * callers compare them with if/else instead. Any code can also reassign one, and every later
 * reader then sees the new value.
 */
public final class R$id {
  /**
   * Values rise in the order of the field names, so the single clickable span entry gets the
   * lowest value here, 0x7f0a0032, just before the numbered custom action slots.
   */
  public static int accessibility_action_clickable_span = 0x7f0a0032;

  /**
   * The custom action ids run from _0 to _31, 32 fields in all, and follow text order rather than
   * the numeric order of the suffix: _1 is 0x7f0a0034, _10 follows at 0x7f0a0035, and _2 only
   * comes at 0x7f0a003f after _19. Code that picks a slot by index must map the number to a field
   * explicitly and must not add the index to the value of _0.
   */
  public static int accessibility_custom_action_0 = 0x7f0a0033;

  public static int accessibility_custom_action_1 = 0x7f0a0034;

  public static int accessibility_custom_action_10 = 0x7f0a0035;

  public static int accessibility_custom_action_11 = 0x7f0a0036;

  public static int accessibility_custom_action_12 = 0x7f0a0037;

  public static int accessibility_custom_action_13 = 0x7f0a0038;

  public static int accessibility_custom_action_14 = 0x7f0a0039;

  public static int accessibility_custom_action_15 = 0x7f0a003a;

  public static int accessibility_custom_action_16 = 0x7f0a003b;

  public static int accessibility_custom_action_17 = 0x7f0a003c;

  public static int accessibility_custom_action_18 = 0x7f0a003d;

  public static int accessibility_custom_action_19 = 0x7f0a003e;

  public static int accessibility_custom_action_2 = 0x7f0a003f;

  public static int accessibility_custom_action_20 = 0x7f0a0040;

  public static int accessibility_custom_action_21 = 0x7f0a0041;

  public static int accessibility_custom_action_22 = 0x7f0a0042;

  public static int accessibility_custom_action_23 = 0x7f0a0043;

  public static int accessibility_custom_action_24 = 0x7f0a0044;

  public static int accessibility_custom_action_25 = 0x7f0a0045;

  public static int accessibility_custom_action_26 = 0x7f0a0046;

  public static int accessibility_custom_action_27 = 0x7f0a0047;

  public static int accessibility_custom_action_28 = 0x7f0a0048;

  public static int accessibility_custom_action_29 = 0x7f0a0049;

  public static int accessibility_custom_action_3 = 0x7f0a004a;

  public static int accessibility_custom_action_30 = 0x7f0a004b;

  /**
   * _31 is the last numbered slot, at 0x7f0a004c, and no field exists here for any index above 31.
   */
  public static int accessibility_custom_action_31 = 0x7f0a004c;

  public static int accessibility_custom_action_4 = 0x7f0a004d;

  public static int accessibility_custom_action_5 = 0x7f0a004e;

  public static int accessibility_custom_action_6 = 0x7f0a004f;

  public static int accessibility_custom_action_7 = 0x7f0a0050;

  public static int accessibility_custom_action_8 = 0x7f0a0051;

  public static int accessibility_custom_action_9 = 0x7f0a0052;

  /**
   * From here the values are no longer consecutive, for example action0 is 0x7f0a0053 and
   * action_bar is 0x7f0a0057, so a field's value cannot be worked out from its neighbour by adding
   * one.
   */
  public static int action0 = 0x7f0a0053;

  public static int action_bar = 0x7f0a0057;

  public static int action_bar_activity_content = 0x7f0a0058;

  public static int action_bar_container = 0x7f0a0059;

  public static int action_bar_root = 0x7f0a005a;

  public static int action_bar_spinner = 0x7f0a005b;

  public static int action_bar_subtitle = 0x7f0a005c;

  public static int action_bar_title = 0x7f0a005d;

  public static int action_container = 0x7f0a0061;

  public static int action_context_bar = 0x7f0a0062;

  public static int action_divider = 0x7f0a0063;

  public static int action_image = 0x7f0a007a;

  public static int action_menu_divider = 0x7f0a007d;

  public static int action_menu_presenter = 0x7f0a007e;

  public static int action_mode_bar = 0x7f0a0080;

  public static int action_mode_bar_stub = 0x7f0a0081;

  public static int action_mode_close_button = 0x7f0a0082;

  public static int action_text = 0x7f0a0089;

  public static int actions = 0x7f0a008a;

  public static int activity_chooser_view_content = 0x7f0a0090;

  public static int add = 0x7f0a0092;

  public static int adjust_height = 0x7f0a009d;

  public static int adjust_width = 0x7f0a009e;

  public static int alertTitle = 0x7f0a009f;

  public static int async = 0x7f0a0138;

  public static int auto = 0x7f0a0139;

  public static int blocking = 0x7f0a0147;

  public static int bottom = 0x7f0a014b;

  public static int browser_actions_header_text = 0x7f0a0155;

  public static int browser_actions_menu_item_icon = 0x7f0a0156;

  public static int browser_actions_menu_item_text = 0x7f0a0157;

  public static int browser_actions_menu_items = 0x7f0a0158;

  public static int browser_actions_menu_view = 0x7f0a0159;

  public static int buttonPanel = 0x7f0a015c;

  public static int cancel_action = 0x7f0a016e;

  public static int center = 0x7f0a0172;

  public static int checkbox = 0x7f0a01b3;

  public static int checked = 0x7f0a01b4;

  public static int chronometer = 0x7f0a01ba;

  public static int content = 0x7f0a01e1;

  public static int contentPanel = 0x7f0a01e3;

  public static int custom = 0x7f0a0208;

  public static int customPanel = 0x7f0a020e;

  public static int dark = 0x7f0a0215;

  public static int decor_content_parent = 0x7f0a0247;

  public static int default_activity_button = 0x7f0a0248;

  public static int dialog_button = 0x7f0a0253;

  public static int edit_query = 0x7f0a02a0;

  public static int end = 0x7f0a02ac;

  public static int end_padder = 0x7f0a02af;

  public static int expand_activities_button = 0x7f0a031e;

  public static int expanded_menu = 0x7f0a031f;

  public static int forever = 0x7f0a033c;

  public static int fragment_container_view_tag = 0x7f0a0350;

  public static int group_divider = 0x7f0a0362;

  public static int home = 0x7f0a0371;

  public static int hybrid = 0x7f0a0375;

  public static int icon = 0x7f0a0377;

  public static int icon_group = 0x7f0a0379;

  public static int icon_only = 0x7f0a037a;

  public static int image = 0x7f0a0381;

  public static int info = 0x7f0a039a;

  public static int italic = 0x7f0a03af;

  public static int item_touch_helper_previous_elevation = 0x7f0a03b0;

  public static int left = 0x7f0a03ba;

  public static int light = 0x7f0a03be;

  public static int line1 = 0x7f0a03bf;

  public static int line3 = 0x7f0a03c0;

  public static int listMode = 0x7f0a03c6;

  public static int list_item = 0x7f0a03c7;

  /**
   * This is an id with value 0x7f0a040e, not the ViewGroup.LayoutParams.MATCH_PARENT size of -1,
   * and the two must not be swapped where a width or height is expected.
   */
  public static int match_parent = 0x7f0a040e;

  public static int media_actions = 0x7f0a0424;

  public static int message = 0x7f0a0426;

  public static int multiply = 0x7f0a04b6;

  public static int none = 0x7f0a04fb;

  public static int normal = 0x7f0a04fc;

  public static int notification_background = 0x7f0a04fe;

  public static int notification_main_column = 0x7f0a04ff;

  public static int notification_main_column_container = 0x7f0a0500;

  public static int off = 0x7f0a0504;

  public static int on = 0x7f0a050c;

  public static int parentPanel = 0x7f0a0564;

  public static int progressBar = 0x7f0a05b7;

  public static int progress_circular = 0x7f0a05bf;

  public static int progress_horizontal = 0x7f0a05c0;

  public static int radio = 0x7f0a0617;

  public static int right = 0x7f0a0652;

  public static int right_icon = 0x7f0a0654;

  public static int right_side = 0x7f0a0656;

  public static int satellite = 0x7f0a0664;

  public static int screen = 0x7f0a0670;

  public static int scrollIndicatorDown = 0x7f0a0672;

  public static int scrollIndicatorUp = 0x7f0a0673;

  public static int scrollView = 0x7f0a0674;

  public static int search_badge = 0x7f0a067e;

  public static int search_bar = 0x7f0a067f;

  public static int search_button = 0x7f0a0680;

  public static int search_close_btn = 0x7f0a0681;

  public static int search_edit_frame = 0x7f0a0682;

  public static int search_go_btn = 0x7f0a0683;

  public static int search_mag_icon = 0x7f0a0684;

  public static int search_plate = 0x7f0a0685;

  public static int search_src_text = 0x7f0a0686;

  public static int search_voice_btn = 0x7f0a0687;

  public static int select_dialog_listview = 0x7f0a0698;

  public static int shortcut = 0x7f0a06b3;

  public static int slide = 0x7f0a0944;

  public static int spacer = 0x7f0a0953;

  public static int special_effects_controller_view_tag = 0x7f0a0954;

  public static int split_action_bar = 0x7f0a095b;

  public static int src_atop = 0x7f0a0960;

  public static int src_in = 0x7f0a0961;

  public static int src_over = 0x7f0a0962;

  public static int standard = 0x7f0a0963;

  public static int start = 0x7f0a0964;

  public static int status_bar_latest_event_content = 0x7f0a0970;

  public static int submenuarrow = 0x7f0a0976;

  public static int submit_area = 0x7f0a0977;

  public static int tabMode = 0x7f0a098c;

  /**
   * The tag_ fields hold the consecutive values 0x7f0a098e to 0x7f0a099a, and each has its own
   * value, so they stay distinct as keys stored on the same view. View.setTag(int, Object) rejects
   * a key whose top byte is below 0x02, and these keys pass that check because their top byte is
   * 0x7f.
   */
  public static int tag_accessibility_actions = 0x7f0a098e;

  public static int tag_accessibility_clickable_spans = 0x7f0a098f;

  public static int tag_accessibility_heading = 0x7f0a0990;

  public static int tag_accessibility_pane_title = 0x7f0a0991;

  public static int tag_on_apply_window_listener = 0x7f0a0992;

  public static int tag_on_receive_content_listener = 0x7f0a0993;

  public static int tag_on_receive_content_mime_types = 0x7f0a0994;

  public static int tag_screen_reader_focusable = 0x7f0a0995;

  public static int tag_state_description = 0x7f0a0996;

  public static int tag_transition_group = 0x7f0a0997;

  public static int tag_unhandled_key_event_manager = 0x7f0a0998;

  public static int tag_unhandled_key_listeners = 0x7f0a0999;

  public static int tag_window_insets_animation_callback = 0x7f0a099a;

  public static int terrain = 0x7f0a099d;

  public static int text = 0x7f0a099e;

  public static int text2 = 0x7f0a099f;

  public static int textSpacerNoButtons = 0x7f0a09a1;

  public static int textSpacerNoTitle = 0x7f0a09a2;

  public static int time = 0x7f0a09b4;

  public static int title = 0x7f0a09b6;

  public static int titleDividerNoCustom = 0x7f0a09b7;

  public static int title_template = 0x7f0a09ba;

  public static int toolbar = 0x7f0a09bc;

  public static int top = 0x7f0a09be;

  public static int topPanel = 0x7f0a09c0;

  public static int unchecked = 0x7f0a09d4;

  public static int uniform = 0x7f0a09d5;

  public static int up = 0x7f0a09fb;

  /**
   * The three view_tree_ ids are 0x7f0a0a1b, 0x7f0a0a1d and 0x7f0a0a1e, which are not consecutive,
   * so any lookup must use the field itself and not an offset from another field.
   */
  public static int view_tree_lifecycle_owner = 0x7f0a0a1b;

  public static int view_tree_saved_state_registry_owner = 0x7f0a0a1d;

  public static int view_tree_view_model_store_owner = 0x7f0a0a1e;

  public static int visible_removing_fragment_view_tag = 0x7f0a0a23;

  public static int wide = 0x7f0a0a2a;

  /**
   * wrap_content has the highest value in this class, 0x7f0a0a2f. It is an id and not the
   * LayoutParams.WRAP_CONTENT size of -2.
   */
  public static int wrap_content = 0x7f0a0a2f;

  /**
   * The private constructor blocks instantiation, so the fields are reached only through the class
   * name, as in R$id.title.
   */
  private R$id() {}
}
