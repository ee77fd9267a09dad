/*
 * Declares the two operations an alarm player exposes: play a sound for a type, or silence it.
 */
package com.belrorix.android.apis.model.alert_model

interface AlarmInterface {
    fun playSound(soundId: AlertSoundType)
    fun silence()
}
