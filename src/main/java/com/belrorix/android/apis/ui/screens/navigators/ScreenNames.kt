/*
 * Enumerates the app's screens, each with the string resource id shown as its label, and several
 * share one, such as the four MESSAGES entries. The companion tests whether a raw string names an
 * entry.
 */
package com.belrorix.android.apis.ui.screens.navigators

import androidx.annotation.StringRes
import app.text.StringMatcher
import com.belrorix.android.apis.R

enum class ScreenNames(
    @StringRes
    val labelResId: Int
) {
    REPORTER(R.string.report),
    MESSAGES(R.string.messages),
    MESSAGES_READER(R.string.messages),
    MESSAGES_COMPOSER(R.string.messages),
    MESSAGES_CONTACT_LIST(R.string.messages),
    /**
     * UPDATE, SOS_INSTRUCTION_SCREEN, DASHBOARD, CMS and FULL_SCREEN_VIDEO hold -1 instead of an
     * R.string id, so check labelResId before resolving it as a string.
     */
    UPDATE(-1),
    INCIDENTS(R.string.incidents),
    PROFILE(R.string.profile),
    SETTINGS(R.string.settings),
    TECH_SUPPORT(R.string.techSupport),
    RESPONDER(R.string.responder),
    CHANGE_PASSWORD(R.string.change_password),
    CONTACTS(R.string.contacts),
    INCIDENTS_MAP(R.string.map),
    RING_TONES(R.string.ringTones),
    LOCK_PATTERNS_SETTINGS(R.string.resetPassCode),
    LOCK_PATTERNS_SCREEN(R.string.lockPatternScreenName),
    PTT(R.string.pttChannels),
    PTT_CHANNELS(R.string.pttChannels),
    PTT_MESSAGES(R.string.pttChannels),
    PTT_CHAT_GROUP_EDITOR(R.string.pttChannelChatGroupEditor),
    POLICY_SCREEN(R.string.policy),
    SCAN_CODE_SCREEN(R.string.scanCode),
    SOS_INSTRUCTION_SCREEN(-1),
    DASHBOARD(-1),
    PANIC(R.string.sos),
    CMS(-1),
    ESCORT(R.string.escortMe),
    ASSET_LOOKUP_SEARCH(R.string.assetLookupName),
    ASSET_LOOKUP_TABS(R.string.assetLookupName),
    ASSET_LOOKUP_ADD(R.string.assetLookupNewAsset),
    ASSET_LOOKUP_REPORT(R.string.report),
    UTIL_SETTINGS(R.string.utilsScreen),
    FULL_SCREEN_VIDEO(-1),
    EXPLICIT_ASSET_LOOKUP_SEARCH(R.string.assetLookupName),
    DEBUG(R.string.debug),
    NOTIFICATIONS(R.string.notification_fragment),
    PRIVACY(R.string.menuPrivacyPolicy);

    companion object {
        /**
         * Compares each entry's name with the argument through StringMatcher. It is true as soon
         * as any entry matches and false when none do.
         */
        fun containsName(name: String?): Boolean {
            return entries.any { StringMatcher.matches(it.name, name) }
        }
    }

}
