package app.location

import android.content.Context
import android.content.SharedPreferences

class PersistentFlag(private val context: Context, private val key: String) {

    /**
     * Reads the persistent AtomicBoolean from SharedPreferences.
     */
    val flag: Boolean
        get() {
            // All PersistentFlag instances share the "AtomicBoolean" prefs file and differ only by
            // key. A missing key reads as false.
            val prefs: SharedPreferences =
                context.getSharedPreferences("AtomicBoolean", Context.MODE_PRIVATE)
            return prefs.getBoolean(key, false)
        }

    /**
     * Sets the persistent AtomicBoolean to a given value.
     *
     * @param value The new value of the boolean.
     */
    fun setFlag(value: Boolean): Boolean {
        val prefs: SharedPreferences =
            context.getSharedPreferences("AtomicBoolean", Context.MODE_PRIVATE)
        // commit() writes synchronously and returns whether the write succeeded.
        return prefs.edit().putBoolean(key, value).commit()
    }
}
