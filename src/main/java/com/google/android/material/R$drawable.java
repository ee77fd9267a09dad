/*
 * Maps drawable resource names to int IDs through public static fields that other code reads when
 * it needs a drawable reference. The class is final and its constructor private, so the fields are
 * its only use. Every value shares the upper half 0x7f08. The values rise strictly down the
 * listing, and the names run in ASCII order, so a field's place can be found from its name or its
 * number alike. The fields are not final, so they are not compile-time constants: callers read
 * them at run time and cannot use them as switch case labels.
 */
package com.google.android.material;

public final class R$drawable {

    /**
     * Private, so no instance can be created and only the static fields are used.
     */
    private R$drawable() {}

    /**
     * Values from here through abc_vector_test step by exactly one, from 0x7f080029 to 0x7f080077.
     * Since 0x77 minus 0x29 is 0x4e, or 78 steps, that gives 79 IDs, matching the 79 fields in the
     * run.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 0x7f080029;
    public static int abc_action_bar_item_background_material = 0x7f08002a;
    public static int abc_btn_borderless_material = 0x7f08002b;
    public static int abc_btn_check_material = 0x7f08002c;
    public static int abc_btn_check_material_anim = 0x7f08002d;
    /**
     * The suffixes _000 and _015 order by character, so the _000 name takes 0x7f08002e, one below
     * the _015 name.
     */
    public static int abc_btn_check_to_on_mtrl_000 = 0x7f08002e;
    public static int abc_btn_check_to_on_mtrl_015 = 0x7f08002f;
    public static int abc_btn_colored_material = 0x7f080030;
    public static int abc_btn_default_mtrl_shape = 0x7f080031;
    public static int abc_btn_radio_material = 0x7f080032;
    public static int abc_btn_radio_material_anim = 0x7f080033;
    public static int abc_btn_radio_to_on_mtrl_000 = 0x7f080034;
    public static int abc_btn_radio_to_on_mtrl_015 = 0x7f080035;
    public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f080036;
    public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f080037;
    public static int abc_cab_background_internal_bg = 0x7f080038;
    /**
     * This name sorts before the _top_mtrl_alpha name because 'a' precedes 't', which is why it
     * holds 0x7f080039 and the next one 0x7f08003a.
     */
    public static int abc_cab_background_top_material = 0x7f080039;
    public static int abc_cab_background_top_mtrl_alpha = 0x7f08003a;
    public static int abc_control_background_material = 0x7f08003b;
    public static int abc_dialog_material_background = 0x7f08003c;
    public static int abc_edit_text_material = 0x7f08003d;
    public static int abc_ic_ab_back_material = 0x7f08003e;
    public static int abc_ic_arrow_drop_right_black_24dp = 0x7f08003f;
    public static int abc_ic_clear_material = 0x7f080040;
    public static int abc_ic_commit_search_api_mtrl_alpha = 0x7f080041;
    public static int abc_ic_go_search_api_material = 0x7f080042;
    public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080043;
    public static int abc_ic_menu_cut_mtrl_alpha = 0x7f080044;
    public static int abc_ic_menu_overflow_material = 0x7f080045;
    public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080046;
    public static int abc_ic_menu_selectall_mtrl_alpha = 0x7f080047;
    public static int abc_ic_menu_share_mtrl_alpha = 0x7f080048;
    public static int abc_ic_search_api_material = 0x7f080049;
    public static int abc_ic_voice_search_api_material = 0x7f08004a;
    public static int abc_item_background_holo_dark = 0x7f08004b;
    public static int abc_item_background_holo_light = 0x7f08004c;
    public static int abc_list_divider_material = 0x7f08004d;
    public static int abc_list_divider_mtrl_alpha = 0x7f08004e;
    public static int abc_list_focused_holo = 0x7f08004f;
    public static int abc_list_longpressed_holo = 0x7f080050;
    public static int abc_list_pressed_holo_dark = 0x7f080051;
    public static int abc_list_pressed_holo_light = 0x7f080052;
    /**
     * The four selector names order by their next word (background, disabled, holo), and within
     * each word dark precedes light, giving 0x53 through 0x58.
     */
    public static int abc_list_selector_background_transition_holo_dark = 0x7f080053;
    public static int abc_list_selector_background_transition_holo_light = 0x7f080054;
    public static int abc_list_selector_disabled_holo_dark = 0x7f080055;
    public static int abc_list_selector_disabled_holo_light = 0x7f080056;
    public static int abc_list_selector_holo_dark = 0x7f080057;
    public static int abc_list_selector_holo_light = 0x7f080058;
    public static int abc_menu_hardkey_panel_mtrl_mult = 0x7f080059;
    public static int abc_popup_background_mtrl_mult = 0x7f08005a;
    public static int abc_ratingbar_indicator_material = 0x7f08005b;
    public static int abc_ratingbar_material = 0x7f08005c;
    public static int abc_ratingbar_small_material = 0x7f08005d;
    public static int abc_scrubber_control_off_mtrl_alpha = 0x7f08005e;
    public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08005f;
    public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080060;
    public static int abc_scrubber_primary_mtrl_alpha = 0x7f080061;
    public static int abc_scrubber_track_mtrl_alpha = 0x7f080062;
    public static int abc_seekbar_thumb_material = 0x7f080063;
    public static int abc_seekbar_tick_mark_material = 0x7f080064;
    public static int abc_seekbar_track_material = 0x7f080065;
    public static int abc_spinner_mtrl_am_alpha = 0x7f080066;
    public static int abc_spinner_textfield_background_material = 0x7f080067;
    public static int abc_star_black_48dp = 0x7f080068;
    public static int abc_star_half_black_48dp = 0x7f080069;
    public static int abc_switch_thumb_material = 0x7f08006a;
    public static int abc_switch_track_mtrl_alpha = 0x7f08006b;
    public static int abc_tab_indicator_material = 0x7f08006c;
    public static int abc_tab_indicator_mtrl_alpha = 0x7f08006d;
    /**
     * abc_text_cursor_material precedes the abc_textfield_ names because '_' (0x5F) sorts before
     * 'f' (0x66) in ASCII, so it gets 0x7f08006e and they follow from 0x72.
     */
    public static int abc_text_cursor_material = 0x7f08006e;
    public static int abc_text_select_handle_left_mtrl = 0x7f08006f;
    public static int abc_text_select_handle_middle_mtrl = 0x7f080070;
    public static int abc_text_select_handle_right_mtrl = 0x7f080071;
    public static int abc_textfield_activated_mtrl_alpha = 0x7f080072;
    public static int abc_textfield_default_mtrl_alpha = 0x7f080073;
    public static int abc_textfield_search_activated_mtrl_alpha = 0x7f080074;
    public static int abc_textfield_search_default_mtrl_alpha = 0x7f080075;
    public static int abc_textfield_search_material = 0x7f080076;
    public static int abc_vector_test = 0x7f080077;
    /**
     * The values jump from 0x7f080077 to 0x7f080080, and no field here holds the eight numbers
     * 0x78 through 0x7f. The IDs stay distinct but are not dense.
     */
    public static int avd_hide_password = 0x7f080080;
    public static int avd_show_password = 0x7f080081;
    /**
     * After a gap of three numbers (0x82 to 0x84), eight consecutive IDs follow, 0x85 through
     * 0x8c. Within each pair, the _mtrl name precedes the _to_ name because 'm' sorts before 't'.
     */
    public static int btn_checkbox_checked_mtrl = 0x7f080085;
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080086;
    public static int btn_checkbox_unchecked_mtrl = 0x7f080087;
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080088;
    public static int btn_radio_off_mtrl = 0x7f080089;
    public static int btn_radio_off_to_on_mtrl_animation = 0x7f08008a;
    public static int btn_radio_on_mtrl = 0x7f08008b;
    public static int btn_radio_on_to_off_mtrl_animation = 0x7f08008c;
    /**
     * IDs jump by 0x2f, from 0x8c to 0xbb, and the five design_ fields then run one apart up to
     * 0xbf.
     */
    public static int design_fab_background = 0x7f0800bb;
    public static int design_ic_visibility = 0x7f0800bc;
    public static int design_ic_visibility_off = 0x7f0800bd;
    public static int design_password_eye = 0x7f0800be;
    public static int design_snackbar_background = 0x7f0800bf;
    /**
     * A lone value, 0x7f080141. The next field skips to 0x159, a gap of 0x18.
     */
    public static int ic_arrow_back_black_24 = 0x7f080141;
    /**
     * Six consecutive IDs, 0x159 to 0x15e. Each _low or _video name sorts after the name it
     * extends, because a longer string with the same prefix sorts later.
     */
    public static int ic_call_answer = 0x7f080159;
    public static int ic_call_answer_low = 0x7f08015a;
    public static int ic_call_answer_video = 0x7f08015b;
    public static int ic_call_answer_video_low = 0x7f08015c;
    public static int ic_call_decline = 0x7f08015d;
    public static int ic_call_decline_low = 0x7f08015e;
    public static int ic_clear_black_24 = 0x7f08017e;
    public static int ic_clock_black_24dp = 0x7f08017f;
    /**
     * A lone value, 0x7f0801b5, between the 0x17f and 0x1c2 runs.
     */
    public static int ic_keyboard_black_24dp = 0x7f0801b5;
    /**
     * These names take 0x1c2 to 0x1c4 in this order because "check" is a prefix of "checked", and
     * 'h' precedes 'l' in "checked" versus "close".
     */
    public static int ic_m3_chip_check = 0x7f0801c2;
    public static int ic_m3_chip_checked_circle = 0x7f0801c3;
    public static int ic_m3_chip_close = 0x7f0801c4;
    /**
     * Four consecutive IDs, 0x1e9 to 0x1ec. The "checked" name precedes the "chip" names because
     * 'e' precedes 'i'.
     */
    public static int ic_mtrl_checked_circle = 0x7f0801e9;
    public static int ic_mtrl_chip_checked_black = 0x7f0801ea;
    public static int ic_mtrl_chip_checked_circle = 0x7f0801eb;
    public static int ic_mtrl_chip_close_circle = 0x7f0801ec;
    /**
     * A lone value, 0x7f080239, followed by another lone value at 0x27a.
     */
    public static int ic_search_black_24 = 0x7f080239;
    public static int indeterminate_static = 0x7f08027a;
    /**
     * The m3_ names sort before the material_ names because '3' (0x33) precedes 'a' (0x61). The
     * run of 21 fields spans 0x28f to 0x2a3, since 0x2a3 minus 0x28f is 0x14, or 20 steps.
     */
    public static int m3_avd_hide_password = 0x7f08028f;
    public static int m3_avd_show_password = 0x7f080290;
    public static int m3_bottom_sheet_drag_handle = 0x7f080291;
    public static int m3_password_eye = 0x7f080292;
    public static int m3_popupmenu_background_overlay = 0x7f080293;
    public static int m3_radiobutton_ripple = 0x7f080294;
    public static int m3_selection_control_ripple = 0x7f080295;
    public static int m3_tabs_background = 0x7f080296;
    public static int m3_tabs_line_indicator = 0x7f080297;
    public static int m3_tabs_rounded_line_indicator = 0x7f080298;
    public static int m3_tabs_transparent_background = 0x7f080299;
    public static int material_cursor_drawable = 0x7f08029a;
    public static int material_ic_calendar_black_24dp = 0x7f08029b;
    public static int material_ic_clear_black_24dp = 0x7f08029c;
    public static int material_ic_edit_black_24dp = 0x7f08029d;
    public static int material_ic_keyboard_arrow_left_black_24dp = 0x7f08029e;
    public static int material_ic_keyboard_arrow_next_black_24dp = 0x7f08029f;
    public static int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0802a0;
    public static int material_ic_keyboard_arrow_right_black_24dp = 0x7f0802a1;
    public static int material_ic_menu_arrow_down_black_24dp = 0x7f0802a2;
    public static int material_ic_menu_arrow_up_black_24dp = 0x7f0802a3;
    /**
     * Thirty-seven consecutive IDs, 0x2b3 through 0x2d7, run to mtrl_tabs_default_indicator, since
     * 0x2d7 minus 0x2b3 is 0x24, or 36 steps.
     */
    public static int mtrl_bottomsheet_drag_handle = 0x7f0802b3;
    public static int mtrl_checkbox_button = 0x7f0802b4;
    /**
     * This name precedes mtrl_checkbox_button_icon because, after the shared prefix, 'c' sorts
     * before 'i'.
     */
    public static int mtrl_checkbox_button_checked_unchecked = 0x7f0802b5;
    public static int mtrl_checkbox_button_icon = 0x7f0802b6;
    public static int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f0802b7;
    public static int mtrl_checkbox_button_icon_checked_unchecked = 0x7f0802b8;
    public static int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f0802b9;
    public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f0802ba;
    public static int mtrl_checkbox_button_icon_unchecked_checked = 0x7f0802bb;
    public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f0802bc;
    public static int mtrl_checkbox_button_unchecked_checked = 0x7f0802bd;
    public static int mtrl_dialog_background = 0x7f0802be;
    public static int mtrl_dropdown_arrow = 0x7f0802bf;
    public static int mtrl_ic_arrow_drop_down = 0x7f0802c0;
    public static int mtrl_ic_arrow_drop_up = 0x7f0802c1;
    public static int mtrl_ic_cancel = 0x7f0802c2;
    public static int mtrl_ic_check_mark = 0x7f0802c3;
    /**
     * This name follows mtrl_ic_check_mark because '_' (0x5F) sorts before 'b' (0x62) at the first
     * differing character.
     */
    public static int mtrl_ic_checkbox_checked = 0x7f0802c4;
    public static int mtrl_ic_checkbox_unchecked = 0x7f0802c5;
    public static int mtrl_ic_error = 0x7f0802c6;
    public static int mtrl_ic_indeterminate = 0x7f0802c7;
    public static int mtrl_navigation_bar_item_background = 0x7f0802c8;
    public static int mtrl_popupmenu_background = 0x7f0802c9;
    public static int mtrl_popupmenu_background_overlay = 0x7f0802ca;
    /**
     * The thumb names order as the base, then checked, pressed and unchecked groups, each base
     * form before its suffixed forms, which gives ten IDs from 0x2cb to 0x2d4.
     */
    public static int mtrl_switch_thumb = 0x7f0802cb;
    public static int mtrl_switch_thumb_checked = 0x7f0802cc;
    public static int mtrl_switch_thumb_checked_pressed = 0x7f0802cd;
    public static int mtrl_switch_thumb_checked_unchecked = 0x7f0802ce;
    public static int mtrl_switch_thumb_pressed = 0x7f0802cf;
    public static int mtrl_switch_thumb_pressed_checked = 0x7f0802d0;
    public static int mtrl_switch_thumb_pressed_unchecked = 0x7f0802d1;
    public static int mtrl_switch_thumb_unchecked = 0x7f0802d2;
    public static int mtrl_switch_thumb_unchecked_checked = 0x7f0802d3;
    public static int mtrl_switch_thumb_unchecked_pressed = 0x7f0802d4;
    public static int mtrl_switch_track = 0x7f0802d5;
    public static int mtrl_switch_track_decoration = 0x7f0802d6;
    public static int mtrl_tabs_default_indicator = 0x7f0802d7;
    /**
     * 0x7f0802d9 skips 0x2d8 after the previous run.
     */
    public static int navigation_empty_icon = 0x7f0802d9;
    /**
     * Thirteen consecutive IDs, 0x2de through 0x2ea. In the "_bg" names, the _low forms precede
     * the _normal forms because 'l' sorts before 'n'.
     */
    public static int notification_action_background = 0x7f0802de;
    public static int notification_bg = 0x7f0802df;
    public static int notification_bg_low = 0x7f0802e0;
    public static int notification_bg_low_normal = 0x7f0802e1;
    public static int notification_bg_low_pressed = 0x7f0802e2;
    public static int notification_bg_normal = 0x7f0802e3;
    public static int notification_bg_normal_pressed = 0x7f0802e4;
    public static int notification_icon_background = 0x7f0802e5;
    public static int notification_oversize_large_icon_bg = 0x7f0802e6;
    public static int notification_template_icon_bg = 0x7f0802e7;
    public static int notification_template_icon_low_bg = 0x7f0802e8;
    public static int notification_tile_bg = 0x7f0802e9;
    /**
     * This name follows every notification_ name because, after the shared "notif", 'y' sorts
     * after 'i'.
     */
    public static int notify_panel_notification_icon_bg = 0x7f0802ea;
    /**
     * The value jumps by 0x17d, from 0x2ea to 0x467 (0x2ea plus 0x17d is 0x467).
     */
    public static int test_level_drawable = 0x7f080467;
    /**
     * Skips 0x468. The last two IDs are consecutive, and dark precedes light.
     */
    public static int tooltip_frame_dark = 0x7f080469;
    public static int tooltip_frame_light = 0x7f08046a;
}
