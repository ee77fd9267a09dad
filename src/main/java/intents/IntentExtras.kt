package intents

import android.content.Intent

/**
 * Extras of an intent that may be missing: -1 for an absent number, null for absent text.
 */
object IntentExtras {

    fun getIntExtra(intent: Intent?, name: String): Int = intent?.getIntExtra(name, -1) ?: -1

    fun getStringExtra(intent: Intent?, name: String): String? = intent?.getStringExtra(name)

    fun getInt(intent: Intent?, name: String): Int = getIntExtra(intent, name)

    fun getString(intent: Intent?, name: String): String? = getStringExtra(intent, name)
}
