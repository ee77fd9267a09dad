/*
 * Groups the app's fixed values into nested singleton objects: a template for a
 * semicolon-separated web-service string, launch and preference key strings, numeric status codes
 * exchanged with the server, push message codes, license type ids, organisation config ids,
 * broadcast action names and HTTP header strings. Nothing here holds mutable state. Every member
 * is a const val except DISCLAIMER_URL, which is built lazily from a call to Strings.getValue().
 * Numeric codes are only meaningful within their own nested object. Templates must have their
 * placeholders filled with String.format before use.
 */
package com.belrorix.android.apis.model.consts

import app.http.headers.Strings

object CommonConsts {
    object WebServicesTemplates {
        /**
         * Has twelve placeholders, six %s and six %d, filled in order. Fields are separated by
         * semicolons except the final two %s, which sit side by side with nothing between them.
         * String.format throws if fewer arguments are passed or if a %d slot gets a non-integer
         * value.
         */
        const val WS_MMIS_301 = "uid:%s;oid:%d;di:%s;la:%s;lo:%s;ac:%d;ic:%d;gd:%d;ba:%d;ag:%d;to:%s%s"
    }

    object LaunchParams {
        const val LAUNCH_BUNDLE_EXTRA = "LaunchBundleExtra"

        const val PANIC_REQUEST_BY_TIMEOUT = "PanicRequestByTimeout"
        const val ALLOW_AUTO_SOS = "AllowAutoSos"
        const val SHOW_KICKED_AWAY_MESSAGE = "ShowKickedAwayMessage"

        /**
         * Unlike the mixed-case keys above, these two values are lowercase words, and string
         * equality is case-sensitive, so any comparison must match that case exactly.
         */
        const val PANIC_REQUEST = "panic"

        const val PANIC_REQUEST_NOW = "now"
    }

    /**
     * Manual variants sit one above their plain status, as in 110/111, 120/121, 200/201 and
     * 300/301, so a check on a plain status alone misses its manual twin.
     */
    object StatusesInServer {
        // User accepted Request For Event
        const val ACKNOWLEDGE_EVENT = 115

        // Dispatcher called me for event
        const val CALLED_FOR_EVENT = 101

        // Mobile failed to get all required data from server for incident
        const val ATTACH_TO_EVENT_FAILED = 10

        // User pressed 'Can't go to event'
        const val CANT_GO_TO_EVENT = 20

        // User canceled panic request
        const val CANCELED_EVENT = 300

        // User canceled panic request
        const val CANCELED_EVENT_MANUAL = 301

        const val CANCELLED_BY_SERVER = 310

        const val FINISHED_EVENT = 200

        const val FINISHED_EVENT_MANUAL = 201

        // User pressed 'I am on my way'
        const val ON_WAY_TO_EVENT = 110

        // User pressed 'IN PANIC'
        const val IN_PANIC = 151

        // User pressed 'I am in place'
        const val ARRIVED_TO_EVENT = 120

        // User pressed 'Done'
        const val BACK_TO_ROUTINE = 210

        // Dispatcher closed event
        const val CLOSED_EVENT_FROM_SERVER = 250

        // No Response From user
        const val USER_DID_NOT_RESPOND = 21

        // User pressed 'was in panic'
        const val WAS_IN_PANIC = 152

        // User pressed 'I am on my way'
        const val ON_WAY_TO_EVENT_MANUAL = 111

        // User pressed 'I am in place'
        const val ARRIVED_TO_EVENT_MANUAL = 121

        // Dispatcher closed event
        const val APPROVED_INCIDENT_CLOSED_BY_DISPATCHER = 252

        const val APPROVED_RESPONDER_ABORTED_BY_DISPATCHER = 253

        // User skipped by server
        const val SKIPPED_BY_SERVER = 311

        // Mobile received from Server
        const val RECEIVED = 3

        // Mobile sent to User (From Server)
        const val SENT_TO_USER = 100

        /**
         * With this value, 250 to 253 form a run of codes whose names all tie them to the server
         * or dispatcher side.
         */
        const val STOP_USER_FROM_DISPATCHER = 251
    }

    /**
     * Some numbers here also appear in StatusesInServer with another meaning. For example, 110 is
     * INCIDENT_CLOSE here but ON_WAY_TO_EVENT there, and 310 is MISSION_USER_CANCELLED here but
     * CANCELLED_BY_SERVER there, so a code must be read against the group it came from.
     */
    object MmisCodes {
        const val NEW_INCIDENT_REQUEST = 102

        const val ESCORT_ACTIVATION = 170
        const val ESCORT_WARNING = 160

        const val INCIDENT_CLOSE = 110
        const val MESSAGE_PUSH = 120
        const val PTT_PUSH = 150

        const val MISSION_DETAILS_UPDATE = 103

        const val GENERIC_PUSH = 200
        const val MISSION_LOCATION_UPDATE = 104
        const val MISSION_USER_CANCELLED = 310

        const val REMOTE_CONTROL = 700
    }

    object Debug {
        /**
         * Being a compile-time constant, flipping it takes a rebuild; it cannot be toggled at
         * runtime.
         */
        const val FORCE_POLICIES = false
    }

    object LicenseTypes {
        const val LICENSE_TYPE_DISPATCHER = 1
        const val LICENSE_TYPE_RESPONDER = 2
        const val LICENSE_TYPE_REPORTER = 3
        /**
         * Shares the value 3 with LICENSE_TYPE_REPORTER, so the two compare equal and code cannot
         * tell them apart. In a when over license types, only the first of the pair's branches can
         * ever match.
         */
        const val LICENSE_TYPE_SOS = 3
        const val LICENSE_TYPE_ACTIVE_TRACKING = 4
        const val LICENSE_TYPE_PASSIVE_REPORTER = 5
        const val LICENSE_TYPE_MONITORED_REPORTER = 6
        const val LICENSE_TYPE_ENGAGED_REPORTER = 7
        const val LICENSE_TYPE_BASIC_RESPONDER = 8
        const val LICENSE_TYPE_ADVANCED_RESPONDER = 9
        const val LICENSE_TYPE_SUPERVISOR = 10
        const val LICENSE_TYPE_ADVANCED_DISPATCHER = 11
        const val LICENSE_TYPE_ADMIN = 12
        const val LICENSE_TYPE_PTT = 13
        const val LICENSE_TYPE_BI_DASHBOARD = 14
        const val LICENSE_TYPE_BT_NOTIFICATIONS = 16
    }

    /**
     * The string values, not the constant names, identify what is stored. A constant can be
     * renamed freely, but changing its value loses access to anything saved under the old string.
     */
    object PrefKeys {
        const val DEVICE_UNIQUE_ID = "device_id"
        const val LEGACY_APPS_TOKEN = "LegacyAppsToken"
        const val SHOULD_SHOW_INSTRUCTIONS_SCREEN = "should_show_instructions_screen"

        const val USER_ACCEPTED_EULA = "UserAcceptedEula"
        const val ALLOW_COMM_ON_ROUTINE = "AllowCommunicationOnRoutine"
        const val FORCE_NO_PATTERN_CODE_PREF_KEY = "ForceNoPatternCodePrefKey"
    }

    /**
     * Registration and lookup must use the same constant. The string for INCIDENT_CHANGE_REGISTRAR
     * is "IncidentChangedRegistrar", so matching by the constant's name instead of its value would
     * fail.
     */
    object EventRegistrars {
        const val CONFIG_CHANGE_REGISTRAR = "ConfigChangeRegistrar"
        const val JS_PLUGIN_REGISTRAR = "JSPlugin"
        const val INCIDENT_CHANGE_REGISTRAR = "IncidentChangedRegistrar"
        const val COUNTDOWN_SOS_REGISTRAR = "CountdownSos"
        const val PUSH_NOTIFICATIONS_REGISTRAR = "PushNotificationRegistrar"
        const val SYSTEM_STATE_REGISTRAR = "SystemStateRegistrar"
    }

    object FCMConsts {
        /**
         * These are two separate keys with nothing tying them together, so a stored token and its
         * timestamp only stay consistent if callers update both.
         */
        const val FCM_STORED_KEY = "FCM_TOKEN_KEY"
        const val FCM_KEY_TIMESTAMP = "FCM_TIMESTAMP_KEY"
    }

    object CommonUrls {
        /**
         * Cannot be const because it depends on a runtime call. by lazy runs that call once on
         * first access, synchronised by default, and reuses the result afterwards. The result
         * still holds three placeholders (%s, %d, %s) that must be filled with String.format.
         */
        val DISCLAIMER_URL: String by lazy {
            "https://eula.${Strings.getValue()}.com/mobile-sos-eula?region_server=%s&orgid=%d&app_lang=%s"
        }
    }

    object Behaviour {
        const val verboseVideoDebugging = false
        const val forceEnableVideo = false

        /**
         * 5000 ms is five seconds, kept as a Long so it can be passed straight to APIs that take
         * millisecond longs.
         */
        const val TIMEOUT_FOR_BLOCKING_LOCATION_REQUEST = 5000L // ms
    }

    /**
     * The two codes differ, so a handler that switches on the code can tell them apart; a new code
     * should not reuse either value.
     */
    object RequestCodes {
        const val LOCATION_DRIVER_RESOLUTION = 61893

        const val HEARTBEAT_BROADCAST_REQUEST = 12850
    }

    /**
     * Action matching on intents compares whole strings, so any sender or filter must use these
     * exact values, including the package-style prefix.
     */
    object Actions {
        const val LOCATION_READOUT = "com.belrorix.android.apis.GPS_READOUT_ACTION"
        const val LOCATION_NO_SEND_READOUT = "com.belrorix.android.apis.GPS_NO_SEND_READOUT_ACTION"
        const val GEO_FENCE_CROSSING = "com.belrorix.android.apis.GEO_FENCE_CROSSING"
        const val INTERSECTIONS_ACTIONS = "com.belrorix.android.apis.INTERSECTIONS_ACTIONS"
        const val GPS_TRIGGER_READOUT = "com.belrorix.android.apis.GPS_TRIGGER_READOUT_ACTION"
        const val HEARTBEAT_BROADCAST_ACTION = "com.belrorix.android.apis.HEARTBEAT_BROADCAST_ACTION"
        const val ACTION_BEACON_READOUT = "com.belrorix.android.apis.ACTION_BEACON_READOUT"
    }

    object Http {
        const val GET = "GET"
        const val POST = "POST"
        const val CONTENT_TYPE = "Content-Type"
        /**
         * Intended as the value for CONTENT_TYPE; the charset parameter tells the receiver to
         * decode the JSON body as UTF-8.
         */
        const val CONTENT_JSON_UTF8 = "application/json; charset=utf-8"
        const val JSON_FORMAT = "json"
    }

    /**
     * The ids are not in numeric order and the list has gaps, so a new id must be checked against
     * every entry here to avoid reuse. No two current entries share a value.
     */
    object OrgConfigs {
        const val NOT_RELIABLE_LOCATION_FROM_MOBILE_TIME = 75
        const val SOS_CANCEL_REQUIREMENTS = 302
        const val SOS_CANCEL_REASONS = 303
        const val DISTANCE_UNIT_SYSTEM_TYPE = 76
        const val AUTO_START_VIDEO_ON_SOS = 77
        const val SOS_VIDEO_IS_ENABLED = 78
        const val SIREN_REPEAT_INTERVAL = 90
        const val ENABLE_UNITS = 94
        const val ALLOW_TO_EDIT_FORMS = 95
        const val PERMISSION_CHANGE_USER = 13
        const val ENABLE_VIDEO_STREAMING_IN_STATES = 98
        const val DEFAULT_EMERGENCY_NUMBER = 82
        const val CAN_GO_OFFLINE_WHEN_IN_INCIDENTS = 180
        const val GOING_TO_FOREGROUND_AFTER_BOOT = 173
        const val KEEP_ALIVE_DURATION = 176
        const val NAVIGATE_BY_ADDRESS = 167
        const val SHOW_GROUP_ON_APP_BAR = 168
        const val TIME_IN_MINUTES_FOR_APP_PATTERN_PROTECTION = 169
        const val PRIMARY_INCIDENT_STATUS_IN_URL = 177
        const val ENABLE_FLIC_BUTTON = 143
        const val INDOO_RS_API_KEY = 144
        const val REPORTER_CLOSEST_POI_OVERRIDES_LOCATION = 145
        const val ENABLE_AUTO_SOS = 146
        const val USE_FRONT_CAMERA_BY_DEFAULT = 162
        const val SIMPLE_MESSAGE_CAPTION = 192
        const val SHOW_MOBILE_SUPPORT = 140
        const val NON_EMERGENCY_CALL_CENTRE = 130
        const val ORGANISATION_LOGO = 125
        const val RADIUS_FOR_ON_SCENE_REPORT = 129
        const val SKIP_DIALING_ON_SOS = 195
        const val RESPONDER_DEFAULT_TAB_WHEN_ON_SCENE = 196

        const val BEACON_LOCATIONS_ENABLED = 227
        const val IS_SHOW_ASSIGNED_ID = 237
        const val IS_OFFLINE_REPORT = 292
        const val IS_LOCATION_ONLY_WHILE_USING = 242
        const val RESPONDER_DEFAULT_TAB_WHEN_ACKNOWLEDGE = 244
        const val RESPONDER_AUTO_BACK_ON_DONE_STATUS = 243
        const val SOCIAL_DISTANCING_POLICY_ENABLED = 251
        const val INTERSECTIONS_ALMANAC_URL = 252
        const val URL_MAP_PLACEHOLDER_FOR_PASSIVE = 153
        const val INSTRUCTIONS_SCREEN_URL = 219
        const val CMS_ICON_URL = 248
        const val CMS_TEXT = 249
        const val TUTORIAL_MOBILE_MENU_ICON_URL = 203
        const val TUTORIAL_MOBILE_MENU_TEXT = 202
        const val IS_ENFORCE_PERMISSIONS = 294
        const val CLOSEST_POI_OVERRIDES_SOS_LOCATION = 297
        const val CLOSEST_POI_RADIUS = 84
        const val IMAGE_UPLOAD_RESOLUTION = 287
        const val MAPS_PROVIDER = 273
        const val MAP_REFRESH_RATE_IN_SEC = 276

        const val IS_FORM_LOCK_ENABLED = 275
        const val FORM_LOCK_TIMEOUT_IN_MIN = 274
    }
}
