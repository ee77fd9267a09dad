/*
 * Stores the chosen map-type radio button id and boolean switches through SPrefs. Switch keys are
 * the text of a string resource, so callers pass resource ids.
 */
package com.belrorix.android.apis.features.map.repo

import android.content.Context
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.Repo
import com.belrorix.android.apis.model.storage.SPrefs

class SettingsRepo(val context: Context): Repo {

    private val pref = SPrefs(context, LOG_TAG)

    var checkedRadio: Int
        get() = pref.getInt(CHECKED_RADIO, R.id.streetsRadioButton)
        set(value) = pref.set(CHECKED_RADIO, value)

    fun getSwitch(trafficSetting: Int) =
        pref.getBoolean(context.getString(trafficSetting), false)

    fun setSwitch(switchId: Int, checked: Boolean) {
        pref.set(context.getString(switchId), checked)
    }

    /**
     * Nothing to prepare here, so stored settings survive until shutdown clears them.
     */
    override suspend fun init() {
    }

    override suspend fun shutdown() {
        pref.clear()
    }

    companion object {
        private const val CHECKED_RADIO = "checkedRadioGroupButton"
        private const val LOG_TAG = "SettingsRepo"
    }
}
