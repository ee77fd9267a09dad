/*
 * Keeps the map lock state in a private preferences file: a locked flag, a label text and the
 * locked marker stored as Gson JSON. init resets to unlocked with no marker and the default text,
 * and shutdown wipes every key.
 */
package com.belrorix.android.apis.features.map.repo

import android.content.Context
import com.google.gson.Gson
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.Repo
import com.belrorix.android.apis.features.map.model.MarkerData

class LockRepo(val context: Context): Repo {

    private val pref = context.getSharedPreferences(LOG_TAG, Context.MODE_PRIVATE)
    private val gson by lazy { Gson() }

    /**
     * Defaults to true when the key was never written, so the map reads as locked until init or a
     * setter stores false.
     */
    var isMapLocked: Boolean
        get() = pref.getBoolean(IS_MAP_LOCKED, true)
        set(value) = pref.edit().putBoolean(IS_MAP_LOCKED, value).apply()

    var lockedOnText: String
        get() = pref.getString(LOCKED_ON_TEXT, context.getString(R.string.lockOnSelected)) ?:
        context.getString(R.string.lockOnSelected)
        set(value) = pref.edit().putString(LOCKED_ON_TEXT, value).apply()

    var lockedMarker: MarkerData?
        get() {
            // A missing key gives null without calling Gson at all.
            return pref.getString(LOCKED_MARKER, null)?.let { gson.fromJson(it, MarkerData::class.java) }
        }
        set(value) {
            // Writing a null string removes the key in Android preferences, so the getter then
            // returns null again.
            pref.edit().putString(LOCKED_MARKER, value?.let { gson.toJson(it) }).apply()
        }

    override suspend fun init() {
        isMapLocked = false
        removeLockedMarker()
    }

    override suspend fun shutdown() {
        // commit writes synchronously, unlike the apply calls elsewhere, so the cleared file is
        // stored before shutdown returns.
        pref.edit().clear().commit()
    }

    fun removeLockedMarker(){
        pref.edit()
            .putString(LOCKED_ON_TEXT, context.getString(R.string.lockOnSelected))
            .putString(LOCKED_MARKER, null)
            .apply()
    }

    companion object {
        private const val LOG_TAG = "LockRepo"
        private const val IS_MAP_LOCKED = "isMapLocked"
        private const val LOCKED_ON_TEXT = "lockedOnText"
        private const val LOCKED_MARKER = "lockedMarker"
    }
}
