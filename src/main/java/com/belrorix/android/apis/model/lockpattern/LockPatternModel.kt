package com.belrorix.android.apis.model.lockpattern

import android.content.Context
import android.util.Base64
import app.appinfo.AppInfo
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.storage.Prefs
import app.http.headers.Strings
import time.Clock
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class LockPatternModel private constructor() {

    private var lockTimeStamp: Long = 0

    /**
     * Returns the current clock time in milliseconds
     * @return current clock time in millis
     */
    private val currentClockTime: Long
        get() = Clock.now()

    /**
     * Returns the time that has passed since the last time [armTimedLock] was called,
     * falling back to the stored timer start when the in-memory one is not set
     * @param context application context needed to access the preference store
     * @return the time elapsed in milliseconds since the last time the timer was armed
     */
    private fun timeSinceTimerArmed(context: Context): Long {

        var timeStamp = lockTimeStamp
        if (timeStamp <= 0) {
            timeStamp = Prefs.read(context, LOCK_PATTERN_TIMER_STARTED, 0L)
        }
        return Clock.elapsedSince(timeStamp)
    }

    /**
     * returns true if the timer was armed but hasn't expired yet, false otherwise
     * @return if the timer is currently armed
     */
    private val isTimerArmed: Boolean
        get() {
            val currentTime = currentClockTime
            return lockTimeStamp in 1..currentTime
        }

    /**
     * Returns the time in milliseconds, after that has elapsed since the timer was armed and
     * has expired, the app should lock
     * @return the value in milliseconds
     */
    private fun lockTimeout(): Long {
        return kotlin.math.max(
            20000L, Strings.parseLongOrDefault(
                ConfigurationStore.getInstance().orgConfigs.get(CommonConsts.OrgConfigs.TIME_IN_MINUTES_FOR_APP_PATTERN_PROTECTION),
                0
            ) * 60 * 1000
        )
    }

    private fun revisionCheck(context: Context): Boolean {
        val storedRevision =
            Prefs.read(context, LOCK_PATTERN_LOGIC_REVISION_PREF, -1)
        return storedRevision == CURRENT_LOGIC_REVISION
    }

    /**
     * starts the lock timer
     * @param context application context needed for the preference store
     */
    fun armTimedLock(context: Context) {
        // we attempt to start the timer only if the app is not already locked and not already counting
        // and only if the app is protected by a pin
        if (!isLocked(context) && !isTimerArmed && PermissionProfileResolver().isProtectedByPatternPin()) {
            lockTimeStamp = currentClockTime
            val currentTime = lockTimeStamp
            Prefs.write(context, LOCK_PATTERN_TIMER_STARTED, currentTime)
        }
    }

    /**
     * returns true if the app is not already locked and a lock pattern is defined
     * the app can be locked if this method returns true
     * @param context the context to access the preference store
     * @return if the app can be locked
     */
    fun canBeLocked(context: Context): Boolean {
        return !isLocked(context) && getLockPatternKey(context).isNotBlank()
    }

    fun isLocked(context: Context): Boolean {
        val forcedDebug = AppInfo.isDebugBuild() && Prefs.read(
            context,
            "ForceNoPatternCodePrefKey",
            false
        )
        var isLocked = !forcedDebug && PermissionProfileResolver().isProtectedByPatternPin() && !getLockPatternKey(
            context
        ).isBlank()
        if (isLocked) {
            //the timer is expired lock the app
            isLocked = timeSinceTimerArmed(context) > lockTimeout()
        }
        return isLocked
    }

    /**
     * requests the app to lock immediately
     * by calling lockNow the auth model requires the pin code immediately and even if the app is restarted
     * @param context application context needed to access the preference store
     * @return true if the app was already locked
     */
    fun lockNow(context: Context): Boolean {
        val isLocked = isLocked(context)
        Prefs.clean(context, LOCK_PATTERN_TIMER_STARTED)
        lockTimeStamp = 0
        return isLocked
    }

    /**
     * disarm the timer stopping the chance to lock the app.
     * this method has no effect if authentication is not enabled
     */
    fun disarmTimedLock() {
        if (PermissionProfileResolver().isProtectedByPatternPin()) {
            this.lockTimeStamp = Long.MAX_VALUE
        }
    }

    /**
     * @param context context needed to access to access the preference store
     * @return true is no patttern is defined and authentication is enabled by the user or by the profile
     */
    fun needsPatternDefinition(context: Context): Boolean {
        val isPinRequired = PermissionProfileResolver().isProtectedByPatternPin()
        val isPatternDefined = getLockPatternKey(context).isNotBlank() && revisionCheck(context)
        return isPinRequired && !isPatternDefined && !isLocked(context)
    }

    /**
     * obtain the hash of the lock pattern (the sequence of numbers indexing the cells of the pattern).
     * The first digest algorithm available on the device is used; if none is available
     * the plain pattern bytes are base64 encoded.
     * @param pattern the list of integers representing each input cell
     * @return the hash converted in a String with base64 encoding. The length of the String is variable.
     */
    fun hash(pattern: ArrayList<Int>): String {
        val patternBytes = ByteArray(pattern.size)
        patternBytes.indices.forEach { i: Int -> patternBytes[i] = pattern[i].toByte() }
        val algorithms =
            arrayOf("SHA-256", "MD5", "SHA-384", "SHA-512", "SHA-1")
        for (algorithm in algorithms) {
            try {
                val md = MessageDigest.getInstance(algorithm)
                val digestBytes = md.digest(patternBytes)
                val encoded = Base64.encodeToString(digestBytes, Base64.NO_PADDING or Base64.NO_CLOSE)
                return encoded.replace("[\\s\\n]".toRegex(), "")
            } catch (noSuchAlgorithEx: NoSuchAlgorithmException) {
                //skip
            }
        }
        return Base64.encodeToString(patternBytes, Base64.DEFAULT)
    }

    /**
     * sets the hashed pattern of the authentication
     * the pattern need to be converted with the model's hash method
     * this method also disarms the lock timer.
     * @param context context needed to access to access to the preference store
     * @param key the hashed pattern
     */
    fun setLockPatternKey(context: Context, key: String) {
        Prefs.write(
            context,
            LOCK_PATTERN_KEY,
            key
        )
        Prefs.write(
            context,
            LOCK_PATTERN_LOGIC_REVISION_PREF,
            CURRENT_LOGIC_REVISION
        )
        disarmTimedLock()
    }

    fun getLockPatternKey(context: Context): String {
        return if (revisionCheck(context)) {
            Prefs.read(
                context,
                LOCK_PATTERN_KEY,
                ""
            )
        } else {
            ""
        }
    }

    /**
     * verifies the pattern hash with the currently stored password
     * this method also disarms the lock timer if the key is valid
     * @param context context needed to access to access to the preference store
     * @param hash the hashed key to verify
     * @return true if the pattern is valid, false otherwise
     */
    fun verify(context: Context, hash: String): Boolean {
        val isSame = hash == getLockPatternKey(context)
        if (isSame) {
            disarmTimedLock()
        }
        return isSame
    }

    companion object {
        const val LOG_TAG = "LockPatternModel"
        private const val LOCK_PATTERN_KEY = "LockPatternKeyPref"
        private const val LOCK_PATTERN_TIMER_STARTED = "LockPatternTimerStarted"
        private const val LOCK_PATTERN_LOGIC_REVISION_PREF = "LockPatternLogicRevision"
        private const val CURRENT_LOGIC_REVISION = 2

        private val sharedInstance: LockPatternModel by lazy { LockPatternModel() }

        fun getInstance() = sharedInstance
    }
}
