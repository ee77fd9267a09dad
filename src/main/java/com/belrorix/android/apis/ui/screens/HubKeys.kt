/*
 * Maps hub entries to integer codes. fromCode turns a code back into its entry and returns NONE
 * for any unknown code.
 */
package com.belrorix.android.apis.ui.screens

enum class HubKeys(val code: Int) {
    NONE (-1),
    PANIC(1),
    REPORT(2),
    SCAN(3),
    MESSAGE(4),
    INCIDENTS(5),
    SITUATION(6),
    POLICY(7),
    CHANNELS(8),
    ASSETS(9),
    ESCORT(10),
    MAP(11),
    CMS(-2),
    ONLINE_STATE(-3),
    PROFILE(-4),
    RESPONDER(-5);

    companion object {
        fun fromCode(code: Int): HubKeys {
            return values().find { element -> element.code == code } ?: NONE
        }
    }
}
