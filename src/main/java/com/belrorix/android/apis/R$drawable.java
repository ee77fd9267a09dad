/*
 * Maps 501 drawable names to int ids, one public static int field per name, in a class that cannot
 * be instantiated. Callers read a field by name, such as R$drawable.home, and pass the int on
 * wherever a drawable id is expected; nothing here resolves or loads a drawable. The fields are
 * not final, so each read fetches the field's current value at run time, and an assignment made
 * anywhere changes what every later reader sees. Values rise strictly down the list, from
 * 0x7f080078 to 0x7f08047d, so no two names share an id.
 */
package com.belrorix.android.apis;

/**
 * The class is final and its only constructor is private, so it cannot be subclassed or
 * instantiated, and it has no instance state. Every use is a static read such as R$drawable.arrow.
 * Because no field is final, none is a compile-time constant: a field cannot serve as a switch
 * case label or as an annotation value, so code that branches on these ids has to compare with ==
 * or look them up in a map.
 */
public final class R$drawable {
    /**
     * First and lowest value in the table. As a signed decimal int, 0x7f080078 is 2131230840:
     * 0x7f080000 is 2131230720, and 0x78 adds 120. A printed or logged id shows in that decimal
     * form, so converting it back to hex is the way to match it against a field here.
     */
    public static int active_greyish_button = 0x7f080078;

    public static int active_tealish_button = 0x7f080079;

    /**
     * The value 0x7f08007a lies between active_tealish_button (0x7f080079) and this field, but no
     * field here holds it. An int equal to 0x7f08007a therefore matches none of these names, and a
     * lookup keyed on these fields finds nothing for it.
     */
    public static int arrow = 0x7f08007b;

    public static int arrow_down = 0x7f08007c;

    public static int arrow_flipped = 0x7f08007d;

    public static int arrow_up = 0x7f08007e;

    public static int attachment = 0x7f08007f;

    /**
     * This id and channel_badge_background (0x7f080092) are separate values. Code that shows a
     * badge has to pick one of the two fields by name; setting one field's value leaves the other
     * unchanged.
     */
    public static int badge_background = 0x7f080082;

    public static int black_rounded_border = 0x7f080083;

    public static int bottom_rounded_border = 0x7f080084;

    /**
     * Nine values, 0x7f080085 through 0x7f08008d, fall between bottom_rounded_border (0x7f080084)
     * and this field, and none of them belongs to a name here. The gap is 0x8e minus 0x84 minus 1,
     * which is 142 minus 132 minus 1.
     */
    public static int button_rounded_border = 0x7f08008e;

    public static int camera_attach = 0x7f08008f;

    public static int camera_off = 0x7f080090;

    public static int cancel_swipe = 0x7f080091;

    public static int channel_badge_background = 0x7f080092;

    public static int channels_chat_messages = 0x7f080093;

    public static int channels_chat_messages_border = 0x7f080094;

    public static int channels_submit_chat_message_disabled = 0x7f080095;

    public static int channels_submit_chat_message_enabled = 0x7f080096;

    public static int chat_avatar_background = 0x7f080097;

    public static int chat_bubble = 0x7f080098;

    public static int chat_bubble_white = 0x7f080099;

    public static int chat_item_content_me = 0x7f08009a;

    public static int chat_item_content_member = 0x7f08009b;

    public static int circle_grey_frame_with_thin_line = 0x7f08009c;

    public static int circle_shape = 0x7f08009d;

    public static int circle_white_background = 0x7f08009e;

    public static int circular_progress_bar = 0x7f08009f;

    public static int close_curtains = 0x7f0800a0;

    /**
     * Nineteen values are skipped between close_curtains (0x7f0800a0) and this field (0x7f0800b4):
     * 180 minus 160 minus 1 is 19. connection_off and connection_on sit next to each other, but
     * code should still read each one by name rather than add one to the first.
     */
    public static int connection_off = 0x7f0800b4;

    public static int connection_on = 0x7f0800b5;

    public static int curtain_button_rounded_rect_background_black = 0x7f0800b7;

    public static int curtain_button_rounded_rect_background_blue = 0x7f0800b8;

    public static int curtain_button_rounded_rect_background_red = 0x7f0800b9;

    public static int dash_message_icon = 0x7f0800ba;

    public static int destination_light_blue = 0x7f0800c0;

    public static int destination_reg = 0x7f0800c1;

    public static int destination_white = 0x7f0800c2;

    public static int double_white_transparent_gradient = 0x7f0800c3;

    public static int drop_blue = 0x7f0800c4;

    public static int drop_light_blue = 0x7f0800c5;

    public static int drop_white = 0x7f0800c6;

    /**
     * Fourteen dynamic_field_* names follow in one unbroken run, 0x7f0800c7 through 0x7f0800d4,
     * which is 199 to 212, so 212 minus 199 plus 1 gives 14. The run follows the alphabetical
     * order of the names, not the order in which a field moves between states, so indexing into it
     * by offset would tie callers to the current names and values; pick the field by name instead.
     */
    public static int dynamic_field_background_always_fail = 0x7f0800c7;

    public static int dynamic_field_background_always_success = 0x7f0800c8;

    public static int dynamic_field_background_fail = 0x7f0800c9;

    public static int dynamic_field_background_success = 0x7f0800ca;

    public static int dynamic_field_background_transparent_success = 0x7f0800cb;

    public static int dynamic_field_barcode_unvalidate_border = 0x7f0800cc;

    public static int dynamic_field_barcode_validate_border = 0x7f0800cd;

    public static int dynamic_field_button_background = 0x7f0800ce;

    public static int dynamic_field_rounded_clear_border = 0x7f0800cf;

    public static int dynamic_field_rounded_disabled_border = 0x7f0800d0;

    public static int dynamic_field_rounded_enabled_border = 0x7f0800d1;

    public static int dynamic_field_rounded_error_border = 0x7f0800d2;

    public static int dynamic_field_rounded_fill = 0x7f0800d3;

    public static int dynamic_field_rounded_transparant_border = 0x7f0800d4;

    public static int ellipse_21 = 0x7f0800d5;

    public static int emergency = 0x7f0800d6;

    public static int empty_incident_type_icon = 0x7f0800d7;

    public static int escort_sos_slider_thumb = 0x7f0800d8;

    public static int event = 0x7f0800d9;

    public static int excel_thumb = 0x7f0800da;

    /**
     * The largest gap in the first half of the table sits here. excel_thumb is 0x7f0800da (218 in
     * the low part) and flip_camera is 0x7f08012a (298), so 79 values in between have no name
     * here. Stepping through ids by adding one from excel_thumb reaches no field of this class
     * until flip_camera.
     */
    public static int flip_camera = 0x7f08012a;

    public static int floating_mic_layout = 0x7f08012b;

    public static int footer_shadow_gradient = 0x7f08012c;

    public static int form_navigation_clips = 0x7f08012d;

    public static int form_navigation_view_shape = 0x7f08012e;

    public static int forma_1 = 0x7f08012f;

    public static int gray_bottom_rounded_border = 0x7f080132;

    public static int gray_rounded_border = 0x7f080133;

    public static int gray_small_rounded_border = 0x7f080134;

    public static int gray_top_rounded_border = 0x7f080135;

    public static int group_default_image = 0x7f080136;

    public static int group_default_image_2 = 0x7f080137;

    /**
     * home is 0x7f080138, which is 2131231032 in decimal (2131230720 plus 312). It is a single id;
     * code that needs a different variant of it has to name another field, because this class maps
     * each name to exactly one int.
     */
    public static int home = 0x7f080138;

    public static int ic_access_time_black_24dp = 0x7f080139;

    public static int ic_active_ptt = 0x7f08013a;

    public static int ic_add_a_photo_dark_tealish_24dp = 0x7f08013b;

    public static int ic_add_a_photo_grey_24dp = 0x7f08013c;

    public static int ic_add_alert_white_24dp = 0x7f08013d;

    public static int ic_add_tealish_24dp = 0x7f08013e;

    public static int ic_approve = 0x7f08013f;

    public static int ic_arrow = 0x7f080140;

    public static int ic_arrow_down = 0x7f080142;

    public static int ic_arrow_up = 0x7f080144;

    public static int ic_asset_icon = 0x7f080146;

    public static int ic_auto_dispatch = 0x7f080147;

    public static int ic_autorenew_black_48dp = 0x7f080148;

    public static int ic_back_to_online = 0x7f08014a;

    public static int ic_background_location_permission = 0x7f08014b;

    public static int ic_barcode = 0x7f08014c;

    public static int ic_barcode_unverified = 0x7f08014d;

    public static int ic_barcode_verified = 0x7f08014e;

    public static int ic_baseline_gps_fixed_24 = 0x7f08014f;

    public static int ic_baseline_link_24 = 0x7f080150;

    public static int ic_bell_outline_white_24dp = 0x7f080151;

    public static int ic_bell_white_24dp = 0x7f080152;

    public static int ic_bluetooth_permission = 0x7f080153;

    public static int ic_broken_image_black_24dp = 0x7f080154;

    public static int ic_broken_image_white_24dp = 0x7f080155;

    public static int ic_brownish_bell_outline_24dp = 0x7f080156;

    public static int ic_bug_report_white_48dp = 0x7f080157;

    public static int ic_calendar = 0x7f080158;

    public static int ic_call_permission = 0x7f08015f;

    public static int ic_camera = 0x7f080160;

    public static int ic_camera_alt_darkgrey_24dp = 0x7f080161;

    public static int ic_camera_permission = 0x7f080162;

    public static int ic_center_map = 0x7f080163;

    /**
     * ic_chakalaka (0x7f080164) and ic_searchable_assets_chakalaka_grey (0x7f08023d) are separate
     * fields with different values. Code that wants both a plain and a grey form has to name each
     * field, because neither value can be derived from the other.
     */
    public static int ic_chakalaka = 0x7f080164;

    public static int ic_channel_active = 0x7f080165;

    public static int ic_channel_chat_small = 0x7f080166;

    public static int ic_channel_dot = 0x7f080167;

    public static int ic_channel_group_small = 0x7f080168;

    public static int ic_channel_incident_small = 0x7f080169;

    public static int ic_channel_item_more_menu = 0x7f08016a;

    public static int ic_channel_pause_message = 0x7f08016b;

    public static int ic_channel_pin = 0x7f08016c;

    public static int ic_channel_play_message = 0x7f08016d;

    public static int ic_channel_ptt_small = 0x7f08016e;

    public static int ic_channel_small = 0x7f08016f;

    public static int ic_channel_speaker_muted = 0x7f080170;

    public static int ic_channel_speaker_unmuted = 0x7f080171;

    public static int ic_channel_unpin = 0x7f080172;

    public static int ic_chat_bubble_outline_white = 0x7f080173;

    public static int ic_chat_icon_tealish = 0x7f080174;

    public static int ic_chat_message_bubble_me_edge = 0x7f080175;

    public static int ic_chat_message_bubble_member_edge = 0x7f080176;

    public static int ic_check_green_24dp = 0x7f080177;

    public static int ic_check_off = 0x7f080178;

    public static int ic_check_on = 0x7f080179;

    public static int ic_checked_24dp = 0x7f08017a;

    public static int ic_checked_shield = 0x7f08017b;

    public static int ic_chevron_right_white = 0x7f08017c;

    public static int ic_chip_next = 0x7f08017d;

    public static int ic_close = 0x7f080180;

    public static int ic_close_dialog = 0x7f080181;

    public static int ic_color_lens_black_24dp = 0x7f080182;

    public static int ic_connectivity_error = 0x7f080183;

    public static int ic_datetime = 0x7f080184;

    public static int ic_delete_line_24dp = 0x7f080186;

    public static int ic_delete_white_24dp = 0x7f080187;

    public static int ic_done_white_24dp = 0x7f080188;

    public static int ic_double_check_black = 0x7f080189;

    public static int ic_double_check_tealish = 0x7f08018a;

    public static int ic_dual_back_arrow = 0x7f08018b;

    public static int ic_edit_grey_24dp = 0x7f08018c;

    public static int ic_emergency_black = 0x7f08018d;

    public static int ic_emergency_contact_mail = 0x7f08018e;

    public static int ic_escort_sidenav = 0x7f08018f;

    public static int ic_external_storage_permission = 0x7f080190;

    public static int ic_file_download_black_24dp = 0x7f080191;

    public static int ic_flash_auto_black_24dp = 0x7f080192;

    public static int ic_flash_off_black_24dp = 0x7f080193;

    public static int ic_flash_on_black_24dp = 0x7f080194;

    public static int ic_folder = 0x7f080195;

    public static int ic_folder_black_24dp = 0x7f080196;

    public static int ic_folder_white_24dp = 0x7f080197;

    public static int ic_foreground_location_permission = 0x7f080198;

    public static int ic_form_download = 0x7f080199;

    public static int ic_form_info = 0x7f08019a;

    public static int ic_form_invalid = 0x7f08019b;

    public static int ic_form_valid = 0x7f08019c;

    public static int ic_format_bold_black_24dp = 0x7f08019d;

    public static int ic_format_color_fill_black_24dp = 0x7f08019e;

    public static int ic_format_color_text_black_24dp = 0x7f08019f;

    public static int ic_format_italic_black_24dp = 0x7f0801a0;

    public static int ic_format_list_bulleted_black_24dp = 0x7f0801a1;

    public static int ic_format_list_numbered_black_24dp = 0x7f0801a2;

    public static int ic_format_underlined_black_24dp = 0x7f0801a3;

    public static int ic_gallery = 0x7f0801a4;

    public static int ic_general_error = 0x7f0801a5;

    public static int ic_general_warning = 0x7f0801a6;

    public static int ic_granted_permission = 0x7f0801a8;

    public static int ic_groups = 0x7f0801a9;

    public static int ic_health_declaration = 0x7f0801aa;

    public static int ic_help_outline_black_24px = 0x7f0801ab;

    public static int ic_highlight_black_24dp = 0x7f0801ac;

    public static int ic_icon_tutorial_library = 0x7f0801ad;

    public static int ic_incident = 0x7f0801ae;

    public static int ic_incident_attachments = 0x7f0801af;

    public static int ic_incident_form = 0x7f0801b0;

    public static int ic_incident_location = 0x7f0801b1;

    public static int ic_incident_type = 0x7f0801b2;

    public static int ic_insert_link_black_24dp = 0x7f0801b3;

    public static int ic_insert_photo_black_24dp = 0x7f0801b4;

    public static int ic_left_rotate = 0x7f0801b7;

    public static int ic_life_wheel = 0x7f0801b8;

    public static int ic_live_stream = 0x7f0801b9;

    public static int ic_livestream_error = 0x7f0801ba;

    public static int ic_loading_maps = 0x7f0801bb;

    public static int ic_loading_types = 0x7f0801bc;

    public static int ic_location = 0x7f0801bd;

    public static int ic_location_on_black_24dp = 0x7f0801be;

    public static int ic_location_on_black_24px = 0x7f0801bf;

    public static int ic_location_tracking = 0x7f0801c0;

    public static int ic_lock = 0x7f0801c1;

    public static int ic_mandatory = 0x7f0801c5;

    public static int ic_mandatory_permission = 0x7f0801c6;

    public static int ic_map_error = 0x7f0801c7;

    public static int ic_map_filter = 0x7f0801c8;

    /**
     * The three map styles come in pairs of a base id and a small one: hybrid is 0x7f0801c9 with
     * small 0x7f0801ca, satellite is 0x7f0801cc with small 0x7f0801cd, and street is 0x7f0801cf
     * with small 0x7f0801d0. Each small id is one above its base only because the names sort that
     * way. Read ic_map_hybrid_small by name rather than compute it as ic_map_hybrid plus one.
     */
    public static int ic_map_hybrid = 0x7f0801c9;

    public static int ic_map_hybrid_small = 0x7f0801ca;

    public static int ic_map_no_results = 0x7f0801cb;

    public static int ic_map_satellite = 0x7f0801cc;

    public static int ic_map_satellite_small = 0x7f0801cd;

    public static int ic_map_settings = 0x7f0801ce;

    public static int ic_map_street = 0x7f0801cf;

    public static int ic_map_street_small = 0x7f0801d0;

    public static int ic_menu_support = 0x7f0801d1;

    public static int ic_message_contact_cancel = 0x7f0801d2;

    public static int ic_message_contact_group = 0x7f0801d3;

    public static int ic_message_contact_person = 0x7f0801d4;

    public static int ic_message_filter = 0x7f0801d5;

    public static int ic_message_header_compose = 0x7f0801d6;

    public static int ic_message_incoming_chosen = 0x7f0801d7;

    public static int ic_message_looking_glass = 0x7f0801d8;

    public static int ic_message_megaphone = 0x7f0801d9;

    public static int ic_message_megaphone_grey = 0x7f0801da;

    public static int ic_message_megaphone_white = 0x7f0801db;

    public static int ic_message_multiple_choice = 0x7f0801dc;

    public static int ic_message_question_icon = 0x7f0801dd;

    public static int ic_message_question_mark = 0x7f0801de;

    public static int ic_message_sent_title = 0x7f0801df;

    public static int ic_messageicon = 0x7f0801e0;

    public static int ic_mic = 0x7f0801e1;

    public static int ic_mic_active_red_24dp = 0x7f0801e2;

    public static int ic_mic_disabled_red = 0x7f0801e3;

    public static int ic_mic_none_24dp = 0x7f0801e4;

    public static int ic_microphone_permission = 0x7f0801e5;

    public static int ic_mixer_slides_red = 0x7f0801e6;

    public static int ic_mixer_slides_tealish = 0x7f0801e7;

    public static int ic_more_vert_black_24dp = 0x7f0801e8;

    public static int ic_mus_comm = 0x7f0801ed;

    public static int ic_mus_push = 0x7f0801ee;

    public static int ic_mute = 0x7f0801ef;

    public static int ic_navigation_close = 0x7f0801f0;

    public static int ic_navigation_open = 0x7f0801f1;

    public static int ic_next = 0x7f0801f2;

    public static int ic_no_enter = 0x7f0801f3;

    public static int ic_no_location_sent_notice = 0x7f0801f4;

    public static int ic_no_poi = 0x7f0801f5;

    public static int ic_notification_new = 0x7f0801f6;

    public static int ic_notification_permission = 0x7f0801f7;

    public static int ic_notifications_active_white_48px = 0x7f0801f8;

    public static int ic_notifications_bell = 0x7f0801f9;

    public static int ic_ok = 0x7f0801fa;

    public static int ic_okay_v = 0x7f0801fb;

    public static int ic_out_of_quota_warning = 0x7f0801fc;

    public static int ic_outline_thumb_down_24px = 0x7f0801fe;

    public static int ic_outline_thumb_up_24px = 0x7f0801ff;

    public static int ic_pattern_pin_four_points = 0x7f080200;

    public static int ic_pen_disabled = 0x7f080201;

    public static int ic_pen_enabled = 0x7f080202;

    public static int ic_pending_policy = 0x7f080203;

    public static int ic_people_grey_24dp = 0x7f080204;

    public static int ic_permissions = 0x7f080205;

    public static int ic_person_black_24dp = 0x7f080206;

    public static int ic_photo_camera_grey_24dp = 0x7f080208;

    public static int ic_photo_library_black_24dp = 0x7f080209;

    public static int ic_pinned = 0x7f08020a;

    public static int ic_policy_details = 0x7f08020b;

    public static int ic_policy_shift_small_24 = 0x7f08020c;

    public static int ic_prev = 0x7f08020d;

    public static int ic_privacy_policy = 0x7f08020e;

    public static int ic_ptt_button = 0x7f08020f;

    public static int ic_ptt_group_tealish = 0x7f080210;

    public static int ic_ptt_incident_tab_tealish = 0x7f080211;

    public static int ic_ptt_message_send = 0x7f080212;

    public static int ic_ptt_tealish_fast_forward = 0x7f080213;

    public static int ic_ptt_tealish_image = 0x7f080214;

    public static int ic_ptt_tealish_message = 0x7f080215;

    public static int ic_ptt_tealish_pause = 0x7f080216;

    public static int ic_ptt_tealish_play = 0x7f080217;

    public static int ic_qr = 0x7f080218;

    public static int ic_qr_scan = 0x7f080219;

    public static int ic_question_circle_regular = 0x7f08021a;

    public static int ic_radio_button_checked_black_24px = 0x7f08021b;

    public static int ic_radio_button_disabled = 0x7f08021c;

    public static int ic_radio_button_not_selected = 0x7f08021d;

    public static int ic_radio_button_selected = 0x7f08021e;

    public static int ic_recenter = 0x7f08021f;

    public static int ic_recommended_permission = 0x7f080220;

    public static int ic_red_circle_with_exclamation = 0x7f080221;

    public static int ic_redo_black_24dp = 0x7f080222;

    public static int ic_report_call = 0x7f080223;

    public static int ic_report_ok = 0x7f080224;

    public static int ic_reporting_to = 0x7f080225;

    public static int ic_right_rotate = 0x7f080226;

    public static int ic_running_man_in_black_24dp = 0x7f080227;

    public static int ic_rv_hookup_white_24dp = 0x7f080228;

    /**
     * The blue, grey and white scan-code ids fill 0x7f080235 through 0x7f080237 in alphabetical
     * colour order. The search icons at 0x7f08023a through 0x7f08023c follow the same blue, grey,
     * white order, but two values, 0x7f080238 and 0x7f080239, separate the runs, and
     * ic_school_white_24dp holds the first of them.
     */
    public static int ic_scan_code_blue = 0x7f080235;

    public static int ic_scan_code_grey = 0x7f080236;

    public static int ic_scan_code_white = 0x7f080237;

    public static int ic_school_white_24dp = 0x7f080238;

    public static int ic_search_blue = 0x7f08023a;

    public static int ic_search_grey = 0x7f08023b;

    public static int ic_search_white = 0x7f08023c;

    /**
     * The ic_searchable_assets_* names run from 0x7f08023d to 0x7f080245, nine fields. Details,
     * forms, log and relations each have a grey id followed by a white id one higher, and
     * chakalaka has only a grey one, so a grey-to-white mapping built by adding one works for four
     * of the five names and would land on the wrong field for chakalaka.
     */
    public static int ic_searchable_assets_chakalaka_grey = 0x7f08023d;

    public static int ic_searchable_assets_details_grey = 0x7f08023e;

    public static int ic_searchable_assets_details_white = 0x7f08023f;

    public static int ic_searchable_assets_forms_grey = 0x7f080240;

    public static int ic_searchable_assets_forms_white = 0x7f080241;

    public static int ic_searchable_assets_log_grey = 0x7f080242;

    public static int ic_searchable_assets_log_white = 0x7f080243;

    public static int ic_searchable_assets_relations_grey = 0x7f080244;

    public static int ic_searchable_assets_relations_white = 0x7f080245;

    public static int ic_self_dispatch = 0x7f080246;

    public static int ic_send_black_24dp = 0x7f080247;

    public static int ic_send_report = 0x7f080248;

    public static int ic_settings_about_black_48dp = 0x7f080249;

    public static int ic_settings_map = 0x7f08024a;

    public static int ic_signature = 0x7f080250;

    public static int ic_simple_message = 0x7f080251;

    public static int ic_single_check_black = 0x7f080252;

    public static int ic_single_check_tealish = 0x7f080253;

    public static int ic_small_red_flag = 0x7f080254;

    public static int ic_sos_widget = 0x7f080256;

    public static int ic_speaker_notes_white_24dp = 0x7f080257;

    public static int ic_speaker_off_grey_24dp = 0x7f080258;

    public static int ic_speaker_off_white_24dp = 0x7f080259;

    public static int ic_speaker_speaking_grey_24dp = 0x7f08025a;

    public static int ic_speaker_speaking_white_24dp = 0x7f08025b;

    public static int ic_speedometer = 0x7f08025c;

    public static int ic_status = 0x7f08025d;

    /**
     * The three operational-status ids are 0x7f08025e, 0x7f08025f and 0x7f080260, in alphabetical
     * order: fully, not, partially. That is not an order of degree, so code mapping a status level
     * to an icon should name each field rather than index from ic_status_fully_operational.
     */
    public static int ic_status_fully_operational = 0x7f08025e;

    public static int ic_status_not_operational = 0x7f08025f;

    public static int ic_status_partially_operational = 0x7f080260;

    public static int ic_stop_livestream = 0x7f080261;

    public static int ic_strikethrough_s_black_24dp = 0x7f080262;

    public static int ic_tealish_bell_24dp = 0x7f080264;

    public static int ic_texture_black_24dp = 0x7f080265;

    public static int ic_timestamp = 0x7f080266;

    public static int ic_type_incident_fire = 0x7f080267;

    public static int ic_undo_black_24dp = 0x7f080268;

    public static int ic_unit = 0x7f080269;

    public static int ic_unit_ok = 0x7f08026a;

    public static int ic_unlock = 0x7f08026b;

    public static int ic_update_progress = 0x7f08026c;

    public static int ic_user_update = 0x7f08026e;

    public static int ic_validation = 0x7f08026f;

    public static int ic_visibility_black_24dp = 0x7f080270;

    public static int ic_visibility_off_black_24dp = 0x7f080271;

    public static int ic_warning_white_48dp = 0x7f080272;

    public static int ic_white_looking_glass = 0x7f080273;

    public static int ic_white_mic = 0x7f080274;

    public static int ic_white_person = 0x7f080275;

    public static int ic_wifi = 0x7f080276;

    public static int ic_wifi_black_24dp = 0x7f080277;

    public static int incident_scroll = 0x7f080278;

    public static int incidents = 0x7f080279;

    public static int layer_40 = 0x7f08027b;

    public static int led_red = 0x7f08027c;

    public static int light_grey_border = 0x7f08027d;

    public static int light_grey_with_border = 0x7f08027e;

    /**
     * The location_* ids (0x7f080280 to 0x7f080285) and the state_location_* ids (0x7f080458 to
     * 0x7f08045b) both include black, blue, green and red, but they are separate fields with
     * unrelated values. Swapping one family for the other changes the id a view receives even
     * though the colour word is the same.
     */
    public static int location_black = 0x7f080280;

    public static int location_blue = 0x7f080281;

    public static int location_green = 0x7f080282;

    public static int location_green_curtain = 0x7f080283;

    public static int location_red = 0x7f080284;

    public static int location_red_curtain = 0x7f080285;

    public static int log_icon_messaging = 0x7f080286;

    public static int log_icon_status = 0x7f080287;

    public static int log_icon_system = 0x7f080288;

    public static int log_icon_unit = 0x7f080289;

    public static int log_icon_update = 0x7f08028a;

    public static int login_bg = 0x7f08028b;

    public static int login_edit_text_border = 0x7f08028c;

    public static int login_rounded_border = 0x7f08028d;

    public static int logout = 0x7f08028e;

    public static int menu_about = 0x7f0802a4;

    public static int menu_call = 0x7f0802a5;

    public static int menu_map = 0x7f0802a6;

    public static int message_composer_attach = 0x7f0802a7;

    public static int message_composer_history = 0x7f0802a8;

    public static int message_composer_location = 0x7f0802a9;

    public static int message_composer_multiple_question = 0x7f0802aa;

    public static int message_composer_open_ended_question = 0x7f0802ab;

    public static int message_composer_right_chevron = 0x7f0802ac;

    public static int message_composer_urgent = 0x7f0802ad;

    public static int messagenotif_monochrome = 0x7f0802ae;

    public static int messages = 0x7f0802af;

    public static int mic_red_circle = 0x7f0802b0;

    public static int mic_white_ring = 0x7f0802b1;

    public static int missionicon_monochrome = 0x7f0802b2;

    public static int mus_table_border = 0x7f0802d8;

    public static int navigation_gray_rounded_border = 0x7f0802da;

    public static int navigation_menu_gradient_background_bottom = 0x7f0802db;

    public static int navigation_menu_gradient_background_top = 0x7f0802dc;

    public static int navigation_menu_item_dot = 0x7f0802dd;

    /**
     * null_drawable is 0x7f0802eb, decimal 2131231467, a nonzero id like every other field here. A
     * check that treats 0 as "no drawable" will see this field's value as present and will not
     * confuse it with zero.
     */
    public static int null_drawable = 0x7f0802eb;

    public static int other_thumb = 0x7f0802ec;

    public static int panic_state_text_line_frame = 0x7f0802ed;

    public static int pdf_thumb = 0x7f0802ee;

    public static int permission_mandatory_status_background = 0x7f0802ef;

    public static int permission_recommended_status_background = 0x7f0802f0;

    public static int permissions_disclosure = 0x7f0802f1;

    public static int pin = 0x7f0802f2;

    public static int pin_cancel = 0x7f0802f3;

    public static int police = 0x7f0802f7;

    public static int policy_gradient_background = 0x7f0802f8;

    public static int policy_icon = 0x7f0802f9;

    public static int policy_shield = 0x7f0802fa;

    public static int powerpoint_thumb = 0x7f0802fb;

    /**
     * The ten ptt_* names hold the consecutive values 0x7f0802fd through 0x7f080306. Chat, group
     * and incident each have a plain id, a budge id and a tab id, and recent has only a tab id.
     * Because of that odd one, a fixed stride of three from ptt_chat does not reach every tab id,
     * so read each one by name.
     */
    public static int ptt_chat = 0x7f0802fd;

    public static int ptt_chat_budge = 0x7f0802fe;

    public static int ptt_chats_tab = 0x7f0802ff;

    public static int ptt_group = 0x7f080300;

    public static int ptt_group_budge = 0x7f080301;

    public static int ptt_groups_tab = 0x7f080302;

    public static int ptt_incident = 0x7f080303;

    public static int ptt_incident_budge = 0x7f080304;

    public static int ptt_incidents_tab = 0x7f080305;

    public static int ptt_recent_tab = 0x7f080306;

    public static int ptt_talk_button = 0x7f080307;

    public static int rec_stop_button = 0x7f08030c;

    public static int red_background_mic_layout = 0x7f08030d;

    public static int red_badge_hippodrome = 0x7f08030e;

    public static int red_border = 0x7f08030f;

    public static int red_button_rounded = 0x7f080310;

    public static int report = 0x7f080311;

    public static int reporter_error_button_negative = 0x7f080312;

    public static int reporter_error_button_positive = 0x7f080313;

    /**
     * The four section-shadow ids are 0x7f080314 through 0x7f080317 in the order bottom, end,
     * start, top, which is the alphabetical order of the names and not an order around the edges
     * of a view. Code that places the shadows should name each side's field directly.
     */
    public static int reporter_form_section_shadow_bottom = 0x7f080314;

    public static int reporter_form_section_shadow_end = 0x7f080315;

    public static int reporter_form_section_shadow_start = 0x7f080316;

    public static int reporter_form_section_shadow_top = 0x7f080317;

    public static int reporter_location_details_background = 0x7f080318;

    public static int reporter_location_done_background = 0x7f080319;

    public static int reporter_location_incident_type_background = 0x7f08031a;

    public static int reporter_location_search_background = 0x7f08031b;

    /**
     * The focus and not-focus border ids are 0x7f08031c and 0x7f08031d. Code that swaps a search
     * field's border when focus changes has to assign one or the other on each change, because no
     * single field here covers both states.
     */
    public static int reporter_location_search_focus_border = 0x7f08031c;

    public static int reporter_location_search_not_focus_border = 0x7f08031d;

    public static int reporter_next_background = 0x7f08031e;

    public static int reporter_prev_background = 0x7f08031f;

    public static int reporter_send_background = 0x7f080320;

    public static int reporter_send_report_button_background = 0x7f080321;

    public static int reporter_start_livestream_background = 0x7f080322;

    public static int reporter_stop_livestream_background = 0x7f080323;

    public static int responders_scroll = 0x7f080324;

    public static int ring_progress = 0x7f080325;

    public static int round_grey_frame_with_thin_line = 0x7f080326;

    public static int rounded_rect_dark_hippodrome = 0x7f080327;

    public static int rounded_rect_off_opacity = 0x7f080328;

    public static int rounded_rect_off_white = 0x7f080329;

    public static int rounded_white_background = 0x7f08032a;

    public static int run_blue = 0x7f08032b;

    public static int run_light_blue = 0x7f08032c;

    public static int run_white = 0x7f08032d;

    public static int running_bug_notif = 0x7f08032e;

    public static int running_man_notif = 0x7f08032f;

    /**
     * The widest gap in the table lies here: running_man_notif is 0x7f08032f (815 in the low part)
     * and search_screen_hippodrome is 0x7f08043c (1084), leaving 268 values with no name in this
     * class. Across the whole table the low parts span 120 to 1149, which is 1030 possible values,
     * of which 501 are used.
     */
    public static int search_screen_hippodrome = 0x7f08043c;

    public static int send = 0x7f08043d;

    public static int settings = 0x7f08043e;

    public static int settings_checkbox_drawable = 0x7f08043f;

    public static int settings_contacts_edit = 0x7f080440;

    public static int settings_password_lock = 0x7f080441;

    public static int settings_profile = 0x7f080442;

    public static int settings_ring_tones = 0x7f080443;

    public static int settings_util_gear = 0x7f080444;

    public static int side_nav_bar = 0x7f080446;

    public static int sign_in_button_bg = 0x7f080447;

    public static int sos = 0x7f080451;

    public static int sos_swipe = 0x7f080452;

    public static int spinner_bg_with_border = 0x7f080453;

    public static int splash_logo = 0x7f080454;

    /**
     * The communication error and ok ids are 0x7f080456 and 0x7f080457. They differ in spelling
     * beyond the final word, so code built by joining a prefix to "error" or "ok" would not find
     * both. Reference each identifier exactly as declared.
     */
    public static int state_communiaction_error = 0x7f080456;

    public static int state_communication_ok = 0x7f080457;

    public static int state_location_black = 0x7f080458;

    public static int state_location_blue = 0x7f080459;

    public static int state_location_green = 0x7f08045a;

    public static int state_location_red = 0x7f08045b;

    /**
     * Three families overlap in wording: state_* (0x7f08045c to 0x7f08045e), status_* (0x7f08045f
     * to 0x7f080461) and tab_* (0x7f080465, 0x7f080466). Each field is its own value, and the tab
     * family has only offline and oncall entries, so a lookup covering all three states has
     * nothing to return under tab_* for on duty.
     */
    public static int state_offline = 0x7f08045c;

    public static int state_on_call_img = 0x7f08045d;

    public static int state_on_duty = 0x7f08045e;

    public static int status_offline = 0x7f08045f;

    public static int status_oncall = 0x7f080460;

    public static int status_onduty = 0x7f080461;

    public static int synopsis_list_divider = 0x7f080463;

    public static int tab_colour_selector = 0x7f080464;

    public static int tab_offline_img = 0x7f080465;

    public static int tab_oncall_img = 0x7f080466;

    public static int tooltip = 0x7f080468;

    public static int top_end_hatch_button = 0x7f08046b;

    public static int transparent_button_background = 0x7f08046c;

    public static int trash = 0x7f08046d;

    public static int unit = 0x7f08046e;

    public static int updates = 0x7f08046f;

    public static int user = 0x7f080470;

    public static int user_male = 0x7f080471;

    public static int user_update_default = 0x7f080472;

    public static int user_update_sent = 0x7f080473;

    public static int white_circle = 0x7f080474;

    public static int white_round_corner_search_box = 0x7f080475;

    /**
     * Five wl_* ids follow in a run from 0x7f080476 to 0x7f08047a. Like every field here they are
     * mutable static ints: a write made on one thread is not guaranteed to be visible to a read on
     * another unless some synchronization orders the two.
     */
    public static int wl_app_logo = 0x7f080476;

    public static int wl_app_logo_notif = 0x7f080477;

    public static int wl_logo = 0x7f080478;

    public static int wl_logo_new = 0x7f080479;

    public static int wl_splash_screen = 0x7f08047a;

    public static int word_thumb = 0x7f08047b;

    public static int x_button_black = 0x7f08047c;

    /**
     * Last and highest value, 0x7f08047d, which is 2131231869 in decimal (2131230720 plus 1149).
     * Because values rise strictly down the list, a new name placed in alphabetical order takes a
     * value between its neighbours only if a gap is free there.
     */
    public static int x_icon = 0x7f08047d;

    /**
     * The private constructor with an empty body blocks instantiation from outside the class. The
     * class declares no instance fields or methods, so an instance would carry nothing a caller
     * could use.
     */
    private R$drawable() {
    }
}
