/*
 * Maps layout names to int resource IDs, one public static field per layout, which Android calls
 * such as LayoutInflater.inflate or Activity.setContentView take instead of a file name. The class
 * has no methods and no state beyond these fields, and nothing has to be called in order: code
 * reads a field and hands its value to the resource system. The names run in character-code order
 * and the IDs rise with them. For example, abstract_dynamic_field_container at 2131558428 comes
 * just before abstract_dynamic_field_controller at 2131558429, because the 'a' in conta sorts
 * before the 'r' in contr.
 */
package com.belrorix.android.apis;

/**
 * Final, and paired with the private constructor, so it only holds static IDs: nothing outside can
 * subclass or instantiate it, and layouts are reached by static reads such as
 * R$layout.activity_login.
 */
public final class R$layout {
    /**
     * The fields are static but not final, so Java does not treat them as compile-time constants.
     * Each read fetches the current value at run time, any code in the program may reassign a
     * field, and no field can serve as a case label in a switch, so code that branches on a layout
     * ID has to compare with if and else.
     */
    public static int abstract_dynamic_field_container = 2131558428;
    public static int abstract_dynamic_field_controller = 2131558429;
    public static int action_notification_layout = 2131558430;
    public static int activity_about = 2131558431;
    /**
     * activity_about is 2131558431 but activity_debug_permission_setup is 2131558433, a step of
     * two, so neighbouring fields do not always hold neighbouring IDs. Take each ID from its own
     * field, and never work it out by adding an offset to another one.
     */
    public static int activity_debug_permission_setup = 2131558433;
    public static int activity_eula = 2131558434;
    public static int activity_hub = 2131558435;
    public static int activity_lock_screen_setup = 2131558436;
    public static int activity_login = 2131558437;
    public static int activity_permissions_layout = 2131558438;
    public static int activity_splash = 2131558439;
    public static int activity_user_data_disclosure = 2131558440;
    /**
     * The twenty-four asset_lookup_ fields share a prefix, so they sit together and fill
     * 2131558450 to 2131558473, one ID each, with no other layout between them.
     */
    public static int asset_lookup_add_asset_layout = 2131558450;
    public static int asset_lookup_add_image_field = 2131558451;
    public static int asset_lookup_add_line = 2131558452;
    public static int asset_lookup_add_spinner_field = 2131558453;
    public static int asset_lookup_details_fragment = 2131558454;
    public static int asset_lookup_details_line = 2131558455;
    public static int asset_lookup_details_seperator = 2131558456;
    public static int asset_lookup_forms_controllers = 2131558457;
    public static int asset_lookup_forms_fragment = 2131558458;
    public static int asset_lookup_log_incident_type = 2131558459;
    public static int asset_lookup_log_text_type = 2131558460;
    /**
     * An underscore sorts before lowercase letters (character 95 against 115 for 's'), which is
     * why asset_lookup_log_user_type at 2131558461 precedes asset_lookup_logs_fragment at
     * 2131558462.
     */
    public static int asset_lookup_log_user_type = 2131558461;
    public static int asset_lookup_logs_fragment = 2131558462;
    public static int asset_lookup_near_by_line = 2131558463;
    public static int asset_lookup_one_spinner_line_layout = 2131558464;
    public static int asset_lookup_relations_data = 2131558465;
    public static int asset_lookup_relations_fragment = 2131558466;
    public static int asset_lookup_relations_header = 2131558467;
    public static int asset_lookup_report_layout = 2131558468;
    public static int asset_lookup_search = 2131558469;
    public static int asset_lookup_search_line = 2131558470;
    public static int asset_lookup_title_line = 2131558471;
    public static int asset_lookup_user_details_fragment = 2131558472;
    public static int asset_lookup_user_policy_fragment = 2131558473;
    public static int barcode_scanner_layout = 2131558474;
    public static int browser_activity_layout = 2131558477;
    public static int bucket_layout = 2131558478;
    public static int button_custom_dialogue_layout = 2131558479;
    public static int camera_window = 2131558481;
    public static int change_password_layout = 2131558482;
    /**
     * By the same underscore rule, every channel_ name sorts ahead of every channels_ name, so
     * channel_member_item at 2131558488 directly precedes channels_custom_player_view at
     * 2131558489.
     */
    public static int channel_avatar_layout = 2131558483;
    public static int channel_chat_message_divider = 2131558484;
    public static int channel_chat_message_item = 2131558485;
    public static int channel_chat_message_member_item = 2131558486;
    public static int channel_item_layout = 2131558487;
    public static int channel_member_item = 2131558488;
    public static int channels_custom_player_view = 2131558489;
    public static int channels_fragment_layout = 2131558490;
    public static int channels_list_fragment_layout = 2131558491;
    public static int channels_tab = 2131558492;
    public static int channels_talk_button_layout = 2131558493;
    public static int chat_fragment_channel_header = 2131558494;
    public static int chat_fragment_layout = 2131558495;
    public static int chat_fragment_text_input_layout = 2131558496;
    public static int chat_item_layout = 2131558497;
    public static int communication_settings_layout = 2131558498;
    /**
     * contact_line_empty_layout at 2131558499 precedes contact_line_layout at 2131558500 because
     * 'e' sorts before 'l'. The two are distinct layouts with distinct IDs.
     */
    public static int contact_line_empty_layout = 2131558499;
    public static int contact_line_layout = 2131558500;
    public static int countdown_snooze_layout = 2131558501;
    /**
     * The five curtain_ layouts run from 2131558502 to 2131558506. curtain_layout at 2131558503
     * lands between curtain_availability_tab_layout and curtain_on_call_settings_fragment because
     * 'l' falls between 'a' and 'o'.
     */
    public static int curtain_availability_tab_layout = 2131558502;
    public static int curtain_layout = 2131558503;
    public static int curtain_on_call_settings_fragment = 2131558504;
    public static int curtain_on_duty_settings_layout = 2131558505;
    public static int curtain_one_curtain_tab_layout = 2131558506;
    public static int dashboard_main_layout = 2131558508;
    public static int dashboard_one_button = 2131558509;
    public static int debug_activity_error = 2131558510;
    public static int debug_activity_error_line = 2131558511;
    public static int debug_alternative_server = 2131558512;
    public static int debug_list_fragment_layout = 2131558513;
    public static int debug_send_email_msg = 2131558514;
    public static int dropdown_simple_text = 2131558530;
    /**
     * The twenty dynamic_field_ IDs run without a break from 2131558531
     * (dynamic_field_barcode_validation) to 2131558550 (dynamic_field_textview). That run is only
     * a result of name order, so a layout is chosen by naming its field, not by an index into the
     * run.
     */
    public static int dynamic_field_barcode_validation = 2131558531;
    public static int dynamic_field_change_image = 2131558532;
    public static int dynamic_field_checkbox = 2131558533;
    public static int dynamic_field_clear = 2131558534;
    public static int dynamic_field_clear_image = 2131558535;
    public static int dynamic_field_custom_chip = 2131558536;
    public static int dynamic_field_dropdown = 2131558537;
    public static int dynamic_field_dropdown_item = 2131558538;
    public static int dynamic_field_edittext = 2131558539;
    public static int dynamic_field_error = 2131558540;
    public static int dynamic_field_image = 2131558541;
    public static int dynamic_field_mandatory = 2131558542;
    public static int dynamic_field_multiselect = 2131558543;
    public static int dynamic_field_radiobutton = 2131558544;
    public static int dynamic_field_radiogroup = 2131558545;
    public static int dynamic_field_scan_barcode = 2131558546;
    public static int dynamic_field_signature = 2131558547;
    public static int dynamic_field_single_select = 2131558548;
    public static int dynamic_field_status = 2131558549;
    public static int dynamic_field_textview = 2131558550;
    /**
     * dynamic_form_layout at 2131558551 and dynamic_form_layout_uu at 2131558552 are separate
     * layouts with separate IDs. The shorter name sorts first because a name that is a prefix of
     * another comes before it.
     */
    public static int dynamic_form_layout = 2131558551;
    public static int dynamic_form_layout_uu = 2131558552;
    public static int dynamic_status_item = 2131558553;
    public static int dynamic_status_layout = 2131558554;
    public static int edit_text_dialogue_content = 2131558555;
    public static int escort_countdown = 2131558556;
    public static int escort_extend = 2131558557;
    public static int escort_layout = 2131558558;
    public static int escort_setup = 2131558559;
    public static int escort_slider_block = 2131558560;
    public static int esri_layout = 2131558561;
    public static int esri_map_picker_layout = 2131558562;
    public static int fixed_location_and_return_layout = 2131558575;
    public static int floating_ptt_mic_layout = 2131558576;
    public static int form_navigation_item = 2131558577;
    public static int form_navigation_menu = 2131558578;
    public static int form_navigation_view = 2131558579;
    public static int fragment_buckets = 2131558580;
    public static int fragment_gallery = 2131558582;
    public static int fragment_profile = 2131558584;
    public static int full_size_frame = 2131558585;
    public static int full_width_button_layout = 2131558586;
    public static int google_map_picker_layout = 2131558587;
    public static int homemade_action_menu_line = 2131558588;
    public static int image_layout = 2131558590;
    public static int image_picker_grid = 2131558591;
    public static int image_preview = 2131558592;
    public static int incident_type_fragment_item = 2131558595;
    public static int incident_type_fragment_layout = 2131558596;
    /**
     * The three include_ names end in mus_dynamic_location_layout, yet each has its own ID from
     * 2131558597 to 2131558599, and none equals mus_dynamic_location_layout itself at 2131558674.
     * Sharing a name suffix does not mean sharing an ID.
     */
    public static int include_contact__mus_dynamic_location_layout = 2131558597;
    public static int include_sharing__mus_dynamic_location_layout = 2131558598;
    public static int include_status__mus_dynamic_location_layout = 2131558599;
    public static int intersections_item_layout = 2131558600;
    public static int intersections_last_location_item_layout = 2131558601;
    public static int intersections_test_layout = 2131558602;
    public static int location_warning = 2131558604;
    public static int lock_pattern_layout = 2131558605;
    public static int lock_pattern_settings_layout = 2131558606;
    public static int log_chat_layout = 2131558607;
    public static int map_container_fragment = 2131558613;
    public static int map_loading_progress = 2131558614;
    public static int message_attachment_thumbnail = 2131558629;
    public static int message_composer_layout = 2131558630;
    public static int message_composer_multi_choice_row = 2131558631;
    public static int message_contacts_layout = 2131558632;
    public static int message_contacts_line_layout = 2131558633;
    public static int message_contacts_verbose_line_layout = 2131558634;
    public static int message_reader_core_layout = 2131558635;
    public static int message_reader_report_view = 2131558636;
    public static int message_screen_layout = 2131558637;
    public static int messages_incoming_list_line = 2131558638;
    public static int messages_outgoing_list_line = 2131558639;
    /**
     * messsages_filter_dialogue_layout must be referenced spelled as it stands. It sorts after
     * messages_outgoing_list_line (2131558639) and takes 2131558640 because the 'a' in messa is
     * lower than the 's' in messs.
     */
    public static int messsages_filter_dialogue_layout = 2131558640;
    public static int mus_dropdown_cell = 2131558673;
    public static int mus_dynamic_location_layout = 2131558674;
    public static int mus_location_layout = 2131558675;
    public static int mus_offline_location = 2131558676;
    public static int mus_search_list = 2131558677;
    public static int mus_static_layout = 2131558678;
    public static int nav_menu_row = 2131558679;
    public static int offline_settings_layout = 2131558695;
    public static int one_comm_mus_line_layout = 2131558696;
    public static int one_panic_chat_list_row_mine = 2131558697;
    public static int one_panic_chat_list_row_their = 2131558698;
    public static int one_picker_grid_item = 2131558699;
    public static int one_profile_cell = 2131558700;
    public static int one_synopsis_cell = 2131558701;
    public static int open_question_dialogue = 2131558702;
    public static int otp_layout = 2131558703;
    public static int panic_activity_layout = 2131558704;
    public static int panic_countdown_layout = 2131558705;
    public static int panic_slider_layout = 2131558706;
    public static int panic_state_layout = 2131558707;
    public static int password_prompt_dialogue = 2131558708;
    public static int pending_policy_view_layout = 2131558709;
    public static int pending_user_update_progress = 2131558710;
    public static int permission_entry_item = 2131558711;
    /**
     * The seven policy_card_ layouts take 2131558720 through 2131558726, and the four
     * policy_fragment_ layouts follow at 2131558727 to 2131558730, since 'c' sorts before 'f'.
     */
    public static int policy_card_header_layout = 2131558720;
    public static int policy_card_layout = 2131558721;
    public static int policy_card_policy_details_layout = 2131558722;
    public static int policy_card_policy_details_section_layout = 2131558723;
    public static int policy_card_qr_and_access_control_layout = 2131558724;
    public static int policy_card_user_status_content_layout = 2131558725;
    public static int policy_card_user_status_layout = 2131558726;
    public static int policy_fragment_background_layout = 2131558727;
    public static int policy_fragment_header_layout = 2131558728;
    public static int policy_fragment_layout = 2131558729;
    public static int policy_fragment_user_image_dialog = 2131558730;
    public static int profile_grid_layout = 2131558747;
    public static int profile_list_cell = 2131558748;
    public static int profile_text_header = 2131558749;
    public static int profile_text_line = 2131558750;
    public static int ptt_bottom_bar_layout = 2131558751;
    public static int ptt_channel_list = 2131558752;
    public static int ptt_channel_message_fragment_layout = 2131558753;
    public static int ptt_channel_message_layout = 2131558754;
    public static int ptt_channel_text_message_layout = 2131558755;
    public static int ptt_event_bottom_bar_layout = 2131558756;
    public static int ptt_main_layout = 2131558757;
    public static int ptt_mute_menu_option_layout = 2131558758;
    public static int ptt_new_chat_added_user_line = 2131558759;
    public static int ptt_new_chat_autocomplete_line = 2131558760;
    public static int ptt_new_chat_layout = 2131558761;
    public static int ptt_one_channel_line = 2131558762;
    /**
     * The sixteen reporter_ layouts occupy 2131558763 to 2131558778. The reporter_form_ names come
     * before the reporter_fragment_ ones because 'o' sorts before 'r'.
     */
    public static int reporter_breadcrumb_fragment_layout = 2131558763;
    public static int reporter_form_header_layout = 2131558764;
    public static int reporter_form_section_layout = 2131558765;
    public static int reporter_fragment_bottom_layout = 2131558766;
    public static int reporter_fragment_layout = 2131558767;
    public static int reporter_generic_error = 2131558768;
    public static int reporter_generic_section_layout = 2131558769;
    public static int reporter_header_layout = 2131558770;
    public static int reporter_location_fragment_address_layout = 2131558771;
    public static int reporter_location_fragment_details_layout = 2131558772;
    public static int reporter_location_fragment_header_layout = 2131558773;
    public static int reporter_location_fragment_layout = 2131558774;
    public static int reporter_location_fragment_no_results_layout = 2131558775;
    public static int reporter_reported_to = 2131558776;
    public static int reporter_send_report_options = 2131558777;
    public static int reporter_sent_report_options = 2131558778;
    public static int rich_text_editor_toolbar_layout = 2131558779;
    public static int ring_tone_screen_layout = 2131558780;
    public static int ring_tone_screen_line_layout = 2131558781;
    public static int searchable_assets_framework = 2131558783;
    public static int settings_item = 2131558787;
    public static int settings_screen_layout = 2131558788;
    public static int settings_util_layout = 2131558789;
    public static int simple_progress_bar_layout = 2131558790;
    /**
     * simple_progress_bar_layout at 2131558790 and sos_cancel_dialogue at 2131558885 are adjacent
     * fields 95 apart, another case where field order shows name order but not the distance
     * between IDs.
     */
    public static int sos_cancel_dialogue = 2131558885;
    public static int sos_instructions_view = 2131558886;
    public static int sos_widget_layout = 2131558887;
    public static int state_settings_layout = 2131558888;
    /**
     * The eleven supervisor_map_ layouts run from 2131558889 to 2131558899. Code that needs all of
     * them must list each field, because the class offers no lookup by prefix.
     */
    public static int supervisor_map_asset_info = 2131558889;
    public static int supervisor_map_filter_item = 2131558890;
    public static int supervisor_map_filters = 2131558891;
    public static int supervisor_map_fragment = 2131558892;
    public static int supervisor_map_incident_info = 2131558893;
    public static int supervisor_map_lock = 2131558894;
    public static int supervisor_map_permissions = 2131558895;
    public static int supervisor_map_poi_info = 2131558896;
    public static int supervisor_map_settings = 2131558897;
    public static int supervisor_map_snippet = 2131558898;
    public static int supervisor_map_user_info = 2131558899;
    public static int switcher_tab_container = 2131558901;
    public static int tooltip_textview = 2131558902;
    public static int unit_inlay_layout = 2131558903;
    public static int unit_inlay_line_layout = 2131558904;
    public static int unit_list_layout = 2131558905;
    public static int unit_picker_list_item = 2131558906;
    public static int url_specification_dialogue = 2131558907;
    public static int user_update_sent = 2131558908;
    public static int video_player_fragment_layout = 2131558909;
    public static int video_window = 2131558910;
    /**
     * webview_fragment_layout holds the highest ID here, 2131558911, so the values in this class
     * lie between 2131558428 and 2131558911. That keeps them positive and far below the int
     * maximum of 2147483647.
     */
    public static int webview_fragment_layout = 2131558911;

    private R$layout() {
    }
}
