/*
 * Holds ids of string resources under type byte 0x14, which callers pass to Context.getString or
 * Resources.getString to read the text for the current locale. Uppercase letters sort before
 * lowercase ones, so the capitalised names take the lowest values, ahead of the abc_ fields that
 * start at 0x7f140040. A value kept as a string resource always comes back as a String, so code
 * that needs a number must parse it and handle NumberFormatException.
 */
package com.pelberen.sdk;

/**
 * The static fields are not final, so they are not compile-time constants: they cannot label
 * switch cases and are read at run time.
 */
public final class R$string {
  /**
   * CallsMode gets 0x7f140001 because ASCII uppercase letters sort before lowercase ones, and the
   * next capitalised name, DefaultGroupTimeOut, gets 0x7f140005.
   */
  public static int CallsMode = 0x7f140001;

  public static int DefaultGroupTimeOut = 0x7f140005;

  public static int Language = 0x7f14002f;

  public static int LocationInterval = 0x7f140030;

  public static int PttOff = 0x7f140033;

  public static int PttOn = 0x7f140034;

  public static int PttType = 0x7f140035;

  public static int ReplyMode = 0x7f140037;

  /**
   * SpeakerNotificationTimeOut, at 0x7f140038, is the last capitalised name, and
   * abc_action_bar_home_description follows at 0x7f140040.
   */
  public static int SpeakerNotificationTimeOut = 0x7f140038;

  public static int abc_action_bar_home_description = 0x7f140040;

  public static int abc_action_bar_up_description = 0x7f140041;

  public static int abc_action_menu_overflow_description = 0x7f140042;

  public static int abc_action_mode_done = 0x7f140043;

  public static int abc_activity_chooser_view_see_all = 0x7f140044;

  public static int abc_activitychooserview_choose_application = 0x7f140045;

  public static int abc_capital_off = 0x7f140046;

  public static int abc_capital_on = 0x7f140047;

  public static int abc_menu_alt_shortcut_label = 0x7f140048;

  public static int abc_menu_ctrl_shortcut_label = 0x7f140049;

  public static int abc_menu_delete_shortcut_label = 0x7f14004a;

  public static int abc_menu_enter_shortcut_label = 0x7f14004b;

  public static int abc_menu_function_shortcut_label = 0x7f14004c;

  public static int abc_menu_meta_shortcut_label = 0x7f14004d;

  public static int abc_menu_shift_shortcut_label = 0x7f14004e;

  public static int abc_menu_space_shortcut_label = 0x7f14004f;

  public static int abc_menu_sym_shortcut_label = 0x7f140050;

  public static int abc_prepend_shortcut_label = 0x7f140051;

  public static int abc_search_hint = 0x7f140052;

  public static int abc_searchview_description_clear = 0x7f140053;

  public static int abc_searchview_description_query = 0x7f140054;

  public static int abc_searchview_description_search = 0x7f140055;

  public static int abc_searchview_description_submit = 0x7f140056;

  public static int abc_searchview_description_voice = 0x7f140057;

  public static int abc_shareactionprovider_share_with = 0x7f140058;

  public static int abc_shareactionprovider_share_with_application = 0x7f140059;

  public static int abc_toolbar_collapse_description = 0x7f14005a;

  /**
   * camelCase and snake_case names sit in one sequence ordered character by character, so
   * apiGatewayUrl comes before appThemeName and app_name because 'i' sorts before 'p'.
   */
  public static int apiGatewayUrl = 0x7f14007a;

  public static int appThemeName = 0x7f14007b;

  public static int app_appearance = 0x7f14007d;

  public static int app_name = 0x7f14007f;

  public static int application_data_size_excaption = 0x7f140084;

  public static int authServiceURL = 0x7f1400c1;

  public static int camera_factory = 0x7f1400ea;

  /**
   * The common_google_play_services_ fields form one consecutive run from 0x7f140131 to
   * 0x7f14013f, fifteen ids in all.
   */
  public static int common_google_play_services_enable_button = 0x7f140131;

  public static int common_google_play_services_enable_text = 0x7f140132;

  public static int common_google_play_services_enable_title = 0x7f140133;

  public static int common_google_play_services_install_button = 0x7f140134;

  public static int common_google_play_services_install_text = 0x7f140135;

  public static int common_google_play_services_install_title = 0x7f140136;

  public static int common_google_play_services_notification_channel_name = 0x7f140137;

  public static int common_google_play_services_notification_ticker = 0x7f140138;

  public static int common_google_play_services_unknown_issue = 0x7f140139;

  public static int common_google_play_services_unsupported_text = 0x7f14013a;

  public static int common_google_play_services_update_button = 0x7f14013b;

  public static int common_google_play_services_update_text = 0x7f14013c;

  public static int common_google_play_services_update_title = 0x7f14013d;

  public static int common_google_play_services_updating_text = 0x7f14013e;

  public static int common_google_play_services_wear_update_text = 0x7f14013f;

  public static int common_open_on_phone = 0x7f140140;

  public static int common_signin_button_text = 0x7f140141;

  public static int common_signin_button_text_long = 0x7f140142;

  public static int conf_factory = 0x7f140146;

  public static int copy_toast_msg = 0x7f140154;

  public static int create_account_url = 0x7f140157;

  public static int default_coordinates_type = 0x7f140173;

  public static int default_homepage = 0x7f140175;

  public static int default_ptt_from_volume = 0x7f140177;

  public static int default_repeat_offline = 0x7f140178;

  public static int default_when_bluetooth_disconnects = 0x7f14017a;

  public static int defualt_notifications = 0x7f14017b;

  public static int dynamic_group_factory = 0x7f14019c;

  public static int emergencyCallPriority = 0x7f1401a2;

  public static int environmentType = 0x7f1401b2;

  public static int fallback_menu_item_copy_link = 0x7f140213;

  public static int fallback_menu_item_open_in_browser = 0x7f140214;

  public static int fallback_menu_item_share_link = 0x7f140215;

  public static int fcm_fallback_notification_channel_label = 0x7f140216;

  public static int gcm_fallback_notification_channel_label = 0x7f140238;

  public static int gradle_pelberen_sdk_version = 0x7f140251;

  public static int group_factory = 0x7f140252;

  public static int hotSpotScanInterval = 0x7f14025d;

  public static int hotSpotValidityDefaultTime = 0x7f14025e;

  public static int httpOtpURL = 0x7f140262;

  /**
   * The nine library_ fields hold the consecutive ids 0x7f140298 through 0x7f1402a0.
   */
  public static int library_android_database_sqlcipher_author = 0x7f140298;

  public static int library_android_database_sqlcipher_authorWebsite = 0x7f140299;

  public static int library_android_database_sqlcipher_isOpenSource = 0x7f14029a;

  public static int library_android_database_sqlcipher_libraryDescription = 0x7f14029b;

  public static int library_android_database_sqlcipher_libraryName = 0x7f14029c;

  public static int library_android_database_sqlcipher_libraryVersion = 0x7f14029d;

  public static int library_android_database_sqlcipher_libraryWebsite = 0x7f14029e;

  public static int library_android_database_sqlcipher_licenseLink = 0x7f14029f;

  public static int library_android_database_sqlcipher_repositoryLink = 0x7f1402a0;

  public static int locationThresholdMeters = 0x7f14038f;

  public static int logLevel = 0x7f14039f;

  public static int loginType = 0x7f1403a4;

  public static int maxBandwidth = 0x7f1403d9;

  public static int mediaServiceURL = 0x7f1403e1;

  public static int messagingServiceURL = 0x7f140402;

  public static int netKeeperInterval = 0x7f140485;

  public static int netSwitchInterval = 0x7f140486;

  /**
   * netKeeperInterval, netSwitchInterval and netSwitchSleepTime hold the consecutive ids
   * 0x7f140485 to 0x7f140487. As string resources their text carries no unit or type, so the
   * reader decides how to parse it.
   */
  public static int netSwitchSleepTime = 0x7f140487;

  public static int notifyRecommendedVersionInterval = 0x7f1404b7;

  public static int oAuthMainUrl = 0x7f1404ba;

  public static int otpApplicationId = 0x7f1404d2;

  public static int otpAuth2UserUrl = 0x7f1404d3;

  public static int otpGetTokenByOTPUrl = 0x7f1404d6;

  public static int otpSendOtpUrl = 0x7f1404d7;

  public static int p25_group_factory = 0x7f1404d9;

  public static int place_autocomplete_baseurl = 0x7f1404f1;

  public static int pre_arranged_group_factory = 0x7f140508;

  public static int providerPrivacyPolicyURL = 0x7f140514;

  public static int proxyDomain = 0x7f140518;

  /**
   * getString returns this port as text, which Integer.parseInt must convert, and parseInt throws
   * NumberFormatException on an empty or non-numeric value.
   */
  public static int proxyPort = 0x7f140519;

  public static int pttKeepAliveInterval = 0x7f14052b;

  /**
   * pttKeepAliveTimeOut and pttKeepAliveTimeout differ only in the case of one letter and hold
   * different ids, 0x7f14052c and 0x7f14052d, so they name two separate strings, and reading one
   * never gives the other.
   */
  public static int pttKeepAliveTimeOut = 0x7f14052c;

  public static int pttKeepAliveTimeout = 0x7f14052d;

  public static int pttOnTimeout = 0x7f14053a;

  public static int registrarDomain = 0x7f140552;

  public static int registrarPort = 0x7f140553;

  public static int rtcpTimeOut = 0x7f140594;

  public static int search_menu_title = 0x7f1405a8;

  public static int sessionTimeout = 0x7f1405cb;

  public static int share_location_default_value = 0x7f1405d7;

  public static int sonim_app_key_ptt_data = 0x7f140600;

  public static int sonim_app_key_sos_data = 0x7f140601;

  public static int sos_button_on_homepage = 0x7f14060c;

  public static int startDelayInSeconds = 0x7f140611;

  /**
   * status_bar_notification_info_overflow is a string id, 0x7f140618, while
   * status_bar_notification_info_maxnum with the same stem lives in R$integer at 0x7f0b004d. The
   * type byte, 0x14 versus 0x0b, tells which getter applies.
   */
  public static int status_bar_notification_info_overflow = 0x7f140618;

  public static int supportChatUrl = 0x7f14061c;

  public static int transmitted_during_cellular = 0x7f14064d;

  public static int transportPort = 0x7f14064e;

  public static int transportType = 0x7f14064f;

  public static int versionSyncInterval = 0x7f1406a9;

  public static int wssServiceURL = 0x7f1406bc;

  public static int wssSyncInterval = 0x7f1406bd;

  /**
   * The private constructor prevents instances, so fields are read only through the class name.
   */
  private R$string() {}
}
