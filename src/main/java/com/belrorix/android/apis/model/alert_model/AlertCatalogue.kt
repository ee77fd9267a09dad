/*
 * Holds a list of sound entries, each with an id, a name and a URL, which is read from and written
 * to JSON. fromJson rebuilds the whole array and puts a blank entry wherever an item cannot be
 * read, so positions keep matching the JSON array. list() then hides entries without a positive
 * id, while listNames() keeps one name for every stored entry. enforceSuffixReplacement rewrites
 * URL endings in place and returns the catalogue for chaining.
 */
package com.belrorix.android.apis.model.alert_model

import json.JsonObjectBuilder
import json.JsonParser
import json.JsonSerializable
import org.json.JSONObject

class AlertCatalogue : JsonSerializable {
    private var entries: Array<Entry> = arrayOf()

    class Entry : JsonSerializable {
        var soundId: Long = -1L
            internal set
        var soundName: String? = ""
            internal set
        var soundUrl: String? = ""
            internal set

        // An entry counts only with a positive id, so the blank entries made for unreadable items
        // (id -1) fail this check.
        fun isValid(): Boolean = soundId > 0L

        internal fun replaceSoundUrl(from: String, to: String) {
            soundUrl = soundUrl?.replace(from, to, ignoreCase = false)
        }

        override fun toJson(): JSONObject =
                JsonObjectBuilder()
                        .putNumber(SOUND_ID, soundId)
                        .putStringOptional(SOUND_NAME, soundName)
                        .putStringOptional(SOUND_URL, soundUrl)
                        .getJson()

        // Missing keys keep the current values, so a fresh entry read without SoundId stays at -1
        // and is invalid.
        override fun fromJson(json: JsonParser) = apply {
            this.soundId = json.getLong(SOUND_ID, this.soundId)
            this.soundName = json.optString(SOUND_NAME, this.soundName)
            this.soundUrl = json.optString(SOUND_URL, this.soundUrl)
        }

        companion object {
            private const val SOUND_ID = "SoundId"
            private const val SOUND_URL = "SoundUrl"
            private const val SOUND_NAME = "SoundName"
        }

    }

    /**
     * Only URLs ending in from are touched, and they are changed in place. For example, "tone.ogg"
     * with from ".ogg" and to ".mp3" becomes "tone.mp3".
     */
    fun enforceSuffixReplacement(from: String, to: String) = apply {
        entries
                .filter { it.soundUrl?.endsWith(from, ignoreCase = false) == true }
                .forEach { entry ->
                    entry.replaceSoundUrl(from, to)
                }
    }

    /**
     * True when any entry is stored, even if none of them passes Entry.isValid.
     */
    fun isValid(): Boolean = this.entries.isNotEmpty()

    fun list(): List<Entry> = this.entries.filter(Entry::isValid)

    /**
     * Indices match the stored entries rather than list(), so blank entries show an empty name.
     * Every "-" placeholder is overwritten by the loop below.
     */
    fun listNames(): Array<CharSequence> = (Array<CharSequence>(entries.size) { "-" }).also {
        entries.forEachIndexed { index, entry ->
            it[index] = entry.soundName ?: ""
        }
    }

    override fun toJson(): JSONObject =
            JsonObjectBuilder()
                    .putSerializables(
                            ITEMS,
                            entries
                    )
                    .getJson()

    override fun fromJson(json: JsonParser) = apply {
        val items = json.getArrayParser(ITEMS)

        val size = items.array.length()

        // A failing item becomes a blank Entry, so the array has the same length as the JSON
        // array.
        this.entries = Array(size) {
            try {
                Entry().fromJson(items.getWrapperAt(it))
            } catch (t: Exception) {
                null
            } ?: Entry()
        }
    }

    companion object {
        private const val ITEMS = "Items"
    }
}
