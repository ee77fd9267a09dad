/*
 * Wraps a named shared-preferences file, Intersections by default, opened through the application
 * context. The getters pass straight through. The set operator, written prefs[key] = value, picks
 * the typed putter from the value's runtime type.
 */
package com.belrorix.android.apis.model.storage

import android.content.Context

class SPrefs(context: Context, fileName: String = "Intersections") {

    private val sharedPreferences = context.applicationContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    /**
     * commit writes synchronously and returns whether the write succeeded, unlike the apply calls
     * used elsewhere.
     */
    fun clear() = sharedPreferences.edit().clear().commit()

    fun contains(key: String) = sharedPreferences.contains(key)

    fun getBoolean(key: String, defaultValue: Boolean) = sharedPreferences.getBoolean(key, defaultValue)

    fun getFloat(key: String, defaultValue: Float) = sharedPreferences.getFloat(key, defaultValue)

    fun getInt(key: String, defaultValue: Int) = sharedPreferences.getInt(key, defaultValue)

    fun getLong(key: String, defaultValue: Long) = sharedPreferences.getLong(key, defaultValue)

    fun getString(key: String, defaultValue: String?) = sharedPreferences.getString(key, defaultValue)

    fun remove(key: String) {
        sharedPreferences.edit().remove(key).apply()
    }

    operator fun <T> set(key: String, value: T?) {
        val editor = sharedPreferences.edit()
        // Assigning null removes the key, so prefs["k"] = null deletes k.
        if(value == null) return editor.remove(key).apply()

        // Any type outside these five, such as Double, throws PrefsTypeNotSupportedException
        // before anything is stored.
        when(value) {
            is String -> editor.putString(key, value).apply()
            is Int -> editor.putInt(key, value).apply()
            is Long -> editor.putLong(key, value).apply()
            is Float -> editor.putFloat(key, value).apply()
            is Boolean -> editor.putBoolean(key, value).apply()
            else -> throw PrefsTypeNotSupportedException(value)
        }
    }
}
