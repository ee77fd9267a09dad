/*
 * Wraps one shared-preferences file in static helpers for String, Int, Long and Boolean values.
 * Each call looks the file up again from the given context. With a null context, writes and
 * removals do nothing and reads return the supplied default. Writes use apply, so the in-memory
 * values change at once while the disk write is queued asynchronously.
 */
package com.belrorix.android.apis.model.storage

import android.content.Context

object Prefs {
    private const val GENERIC_PREFS_FILE = "GenericPrefsFile"

    @JvmStatic
    private fun get(context: Context?) = context?.getSharedPreferences(
        GENERIC_PREFS_FILE,
        Context.MODE_PRIVATE
    )

    @JvmStatic
    fun write(context: Context?, key: String, value: String) {
        get(context)?.edit()
            ?.putString(key, value)
            ?.apply()
    }

    @JvmStatic
    fun write(context: Context?, key: String, value: Int) {
        get(context)?.edit()
            ?.putInt(key, value)
            ?.apply()
    }

    @JvmStatic
    fun read(context: Context?, key: String, defaultValue: Int): Int {
        // If the key holds another type, SharedPreferences throws ClassCastException here. Only
        // the Long read catches that case and falls back to the default.
        return get(context)?.getInt(key, defaultValue) ?: defaultValue
    }

    @JvmStatic
    fun write(context: Context?, key: String, value: Long) {
        get(context)?.edit()
            ?.putLong(key, value)
            ?.apply()
    }

    @JvmStatic
    fun read(context: Context?, key: String, defaultValue: Long): Long {
        return try {
            get(context)?.getLong(key, defaultValue) ?: defaultValue
        } catch (e: Exception) {
            defaultValue
        }
    }

    @JvmStatic
    fun write(context: Context?, key: String, value: Boolean) {
        get(context)?.edit()
            ?.putBoolean(key, value)
            ?.apply()
    }

    @JvmStatic
    fun read(context: Context?, key: String, defaultValue: Boolean): Boolean {
        return get(context)?.getBoolean(key, defaultValue) ?: defaultValue
    }

    @JvmStatic
    fun read(context: Context?, key: String, defaultValue: String): String {
        return get(context)?.getString(key, defaultValue) ?: defaultValue
    }

    /**
     * Removes every key in this preferences file.
     */
    fun obliterateAll(context: Context?) {
        get(context)?.edit()?.clear()?.apply()
    }

    /**
     * Behaves the same as remove. The trailing ?: Unit makes the null-context case an explicit
     * no-op.
     */
    @JvmStatic
    fun clean(context: Context?, key: String) {
        get(context)?.edit()?.remove(key)?.apply() ?: Unit
    }

    /**
     * Returns false when the context is null.
     */
    fun has(context: Context?, key: String): Boolean {
        return get(context)?.contains(key) ?: false
    }

    fun remove(context: Context?, key: String) {
        get(context)?.edit()?.remove(key)?.apply()
    }
}
