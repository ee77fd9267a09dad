/*
 * Maps each alert sound type to a playable sound entry. Missing or invalid types fall back to one
 * of two default entries built from the constructor URIs: ding types get the ding default and the
 * rest get the alert default. fromJson replaces the whole map from the data and then refills gaps,
 * and the constructor runs the same refill, so every type has an entry after either step. toJson
 * writes only valid entries. The defaults never get a sound type, so they are left out.
 */
package com.belrorix.android.apis.model.alert_model

import android.net.Uri
import android.util.SparseArray
import json.JsonObjectBuilder
import json.JsonParser
import json.JsonSerializable
import org.json.JSONObject
import java.util.EnumMap

class AlertConfiguration(
    defaultAlertUri: Uri,
    defaultDingUri: Uri
) : JsonSerializable {

    class Entry : JsonSerializable {
        var soundNotificationType = AlertSoundType.NONE
            private set
        var soundId = -1L
            private set
        var soundName: String = ""
        var soundPath: String = ""
        var soundUrl: Uri = Uri.EMPTY

        /**
         * Defaults built by defaultAlert keep type NONE and so fail here, which is why each
         * normalise pass replaces them again.
         */
        fun isValid(): Boolean =
            soundNotificationType != AlertSoundType.NONE
                    && soundUrl.toString().isNotEmpty()
                    && soundName.isNotEmpty()
                    && soundPath.isNotEmpty()

        internal fun setSoundId(soundId: Long) = apply { this.soundId = soundId }
        internal fun setSoundName(soundName: String) = apply { this.soundName = soundName }
        internal fun setSoundPath(soundPath: String) = apply { this.soundPath = soundPath }
        internal fun setSoundUrl(soundUrl: Uri) = apply { this.soundUrl = soundUrl }

        override fun toJson(): JSONObject =
            JsonObjectBuilder()
                .putNumber(SOUND_NOTIFICATION_TYPE, soundNotificationType.kindIdInServer)
                .putNumber(SOUND_ID, soundId)
                .putStringOptional(SOUND_NAME, soundName)
                .putStringOptional(SOUND_PATH, soundPath)
                .putStringOptional(SOUND_URL, soundUrl.toString())
                .getJson()

        override fun fromJson(json: JsonParser) = apply {
            // Server kind ids are looked up in lut. An absent or unknown id (default -1) gives
            // NONE, which makes the entry invalid.
            soundNotificationType = lut[json.getInt(SOUND_NOTIFICATION_TYPE, -1)]
                ?: AlertSoundType.NONE
            soundId = json.getLong(SOUND_ID, soundId)
            soundName = json.getStringOrDefault(SOUND_NAME, soundName)
            // pathFunc turns a stored "alert.wav" into "alert.mp3" for both the path and the URL.
            soundPath = pathFunc(json.getStringOrDefault(SOUND_PATH, soundName))
            soundUrl = Uri.parse(pathFunc(json.getStringOrDefault(SOUND_URL, "")))
        }

        companion object {
            /**
             * Built on first use, keyed by kindIdInServer for each type in actualValues().
             */
            private val lut by lazy<SparseArray<AlertSoundType>> {
                SparseArray<AlertSoundType>().also { sa ->
                    AlertSoundType.actualValues().forEach { sa.put(it.kindIdInServer, it) }
                }
            }

            private const val SOUND_NOTIFICATION_TYPE = "SoundNotificationType"
            private const val SOUND_ID = "SoundId"
            private const val SOUND_NAME = "SoundName"
            private const val SOUND_PATH = "SoundPath"
            private const val SOUND_URL = "SoundUrl"
        }
    }

    var timerPeriodSec: Long = 30000L

    private val soundMap: EnumMap<AlertSoundType, Entry> = EnumMap(AlertSoundType::class.java)
    /**
     * Each default is a single instance, shared by every type it fills.
     */
    private val defaultAlertEntry =
        defaultAlert(defaultAlertUri, DEFAULT_ALERT_NAME)

    private val defaultDingEntry =
        defaultAlert(defaultDingUri, "Device Default")

    init {
        normaliseConfigurationWithDefaults()
    }

    private fun defaultAlert(defaultAlertUri: Uri, name: String): Entry =
        Entry()
            .setSoundId(-1L)
            .setSoundName(name)
            .setSoundPath(name)
            .setSoundUrl(defaultAlertUri)


    /**
     * Runs over every type in values(), so afterwards the map holds an entry for each type. A type
     * that already has a valid entry is left alone.
     */
    private fun normaliseConfigurationWithDefaults() {
        AlertSoundType.values().forEach { t ->
            val current = soundMap[t]

            if (current == null || current.isValid().not()) {

                val e = if (t.isDing) defaultDingEntry
                else defaultAlertEntry
                soundMap[t] = e

            }
        }
    }

    /**
     * A null type returns null without touching the map.
     */
    fun getSoundInfoForType(type: AlertSoundType?): Entry? = type?.let(soundMap::get)

    /**
     * Compares the map size to the number of types. Normalise fills all of them, so this is true
     * after construction and after fromJson.
     */
    fun isValid(): Boolean = soundMap.size == AlertSoundType.values().size

    /**
     * Stores the entry as given, without validation. An invalid entry stays until the next
     * fromJson.
     */
    fun put(type: AlertSoundType, entry: Entry) = apply {
        soundMap[type] = entry
    }

    override fun toJson(): JSONObject =
        JsonObjectBuilder()
            .putNumber(TIMER_PERIOD, this.timerPeriodSec)
            .putList(USER_SOUNDS, soundMap.values.filter { it.isValid() })
            .getJson()

    override fun fromJson(json: JsonParser) = apply {
        this.timerPeriodSec = json.getLong(TIMER_PERIOD, this.timerPeriodSec)
        json.getArrayParser(USER_SOUNDS)
            .getObjects(Entry::class.java)
            .also {
                // Clearing first means types absent from the data lose their earlier entries and
                // get the defaults below.
                soundMap.clear()
                soundMap[AlertSoundType.SILENCE] = Entry()
                // A later item with the same type overwrites an earlier one. Items without a known
                // type end up under NONE.
                it.forEach { entry ->
                    soundMap[entry.soundNotificationType] = entry
                }
            }
        // Types missing or invalid in the data fall back to the defaults.
        normaliseConfigurationWithDefaults()
    }

    companion object {
        private const val TIMER_PERIOD = "TimerPeriod"
        private const val USER_SOUNDS = "UserSounds"
        private const val DEFAULT_ALERT_NAME = "Siren"

        // Swaps a .wav extension for .mp3.
        private fun pathFunc(source: String) = source.replace(".wav", ".mp3")
    }
}
