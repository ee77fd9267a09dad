/*
 * Plays alert sounds and vibrations for alert types that AlertModel raises through the registered
 * AlarmListener, and keeps the per-user sound configuration that chooses those sounds. The
 * configuration is stored as JSON in Prefs. It is merged with server responses, and its sound
 * files are downloaded into the app's Sounds directory, all under the companion's read/write lock.
 * Play and stop requests from any thread go into playQueue and are drained on a LooperThread. Each
 * stream type owns one MediaPlayer with an AtomicBoolean busy flag, and a request that finds its
 * player busy is retried from pendingQueue after a second. start() must run first to create the
 * looper, context and configuration, and release() tears all of it down.
 */
package app.alerts

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Pair
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.alert_model.AlarmInterface
import com.belrorix.android.apis.model.alert_model.AlertCatalogue
import com.belrorix.android.apis.model.alert_model.AlertConfiguration
import com.belrorix.android.apis.model.alert_model.AlertModel
import com.belrorix.android.apis.model.alert_model.AlertSoundType
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.model.transport.Downloader
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.utils.exceptions.CaughtException
import com.belrorix.android.apis.utils.threading.JobManager
import com.belrorix.android.apis.utils.threading.LooperThread
import com.belrorix.android.apis.utils.threading.Stopwatch
import app.config.defaults.UriUtils
import app.download.FileDownloader
import app.regex.RegexUtils
import app.assets.AssetFileCopier
import app.http.headers.Strings
import json.JsonObjectBuilder
import json.JsonParser
import json.JsonSerializable
import strings.ResourceStrings
import time.Clock
import vibration.VibrationPatternParser
import org.json.JSONObject
import java.io.File
import java.io.FilenameFilter
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.text.Regex

class AlertSoundPlayer private constructor() {
    /**
     * Both vibration patterns are parsed once per instance. playAlert picks dingPattern for ding
     * types and alarmPattern for every other type.
     */
    private val alarmPattern = VibrationPatternParser().parse(" * * * o ")

    private val dingPattern = VibrationPatternParser().parse(" * - ")

    /**
     * Registered with AlertModel in start(). Alarm callbacks become either a queued play request
     * or a queued stop request (Uri.EMPTY).
     */
    private inner class AlarmListener : AlarmInterface
    {
        override fun playSound(soundId: AlertSoundType)
        {
            playAlert(soundId)
        }

        override fun silence()
        {
            stopPlayback()
        }
    }

    private val alarmListener = AlarmListener()

    /**
     * One MediaPlayer per stream type. lock is a busy flag: tryAcquire returns true only for the
     * caller that flips it from false. It stays taken until release() runs on completion, on
     * error, on a stop request, or when drainQueue finds both queues empty and the player not
     * playing.
     */
    data class PlayerDescriptor(
        val player: MediaPlayer,
        val lock: AtomicBoolean = AtomicBoolean(false)
    ) {
        fun tryAcquire(): Boolean {
            return lock.compareAndSet(false, true)
        }

        fun release() {
            lock.set(false)
        }
    }

    /**
     * A queued request. Uri.EMPTY means stop the player of that stream instead of playing.
     */
    data class PlayDescriptor(
        val streamType: Int,
        val uri: Uri
    )

    /**
     * Lets start() run its setup only once. release() never clears it, so a released instance is
     * not set up again by start().
     */
    private val started = AtomicBoolean(false)

    // Readable for ui's RingTonesFragment (the sound picker); only the player writes it.
    var catalogue = AlertCatalogue()
        private set
    /**
     * Keyed by stream type. Every request made in this class uses STREAM_NOTIFICATION, so in
     * practice one player is created and reused.
     */
    private var players = ConcurrentHashMap<Int, PlayerDescriptor>()
    /**
     * Filled by enqueue from any thread and consumed only by drainQueue on the looper thread.
     */
    private val playQueue by lazy { ConcurrentLinkedQueue<PlayDescriptor>() }
    /**
     * Holds requests whose player was busy or threw IllegalStateException. Each one is re-enqueued
     * by a delayed playNextPending.
     */
    private val pendingQueue by lazy { ConcurrentLinkedQueue<PlayDescriptor>() }

    /**
     * Holds the application context weakly. Once it is collected, appContext is null and isActive
     * turns false.
     */
    private var contextRef : WeakReference<Context>? = null
    private var audioManager : AudioManager?= null

    /**
     * Replaced in start() and mutated by downloadSounds and uploadSoundsTask under the write lock.
     * playAlert reads it under the read lock.
     */
    var configuration : AlertConfiguration? = null
        private set

    /**
     * Null before start() and after release(). While it is null, enqueue still adds to playQueue,
     * but nothing drains the queue.
     */
    private var looperThread : LooperThread? = null

    companion object SoundFiles
    {
        // Shared by every instance. It guards reads and writes of the configuration across the job
        // threads and the alarm callbacks.
        private val lock = ReentrantReadWriteLock()
        // Null while no player was created; readable for ui's RingTonesFragment.
        var instance : AlertSoundPlayer? = null
            private set

        private val defaultUri : Uri
            get() {
                return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            }

        // Returns the registered instance, or constructs and registers a new one. The new instance
        // is not started, so the caller still has to call start(context).
        val getOrCreate : AlertSoundPlayer
            get() {
                var instance = instance
                if (instance == null)
                {
                    instance = AlertSoundPlayer()
                    registerInstance(instance)
                }
                return instance
            }

        // Copies the bundled siren asset into the cache and returns its Uri. On failure it returns
        // Uri.EMPTY, which drainQueue treats as a stop request rather than a sound.
        private fun sirenUri(context: Context) : Uri
        {
            AssetFileCopier.copyAssetToCache(context, "sounds/policesiren.mp3")?.let { uri -> return uri }
            return Uri.EMPTY
        }

        // Always returns files/Sounds. With create set, it also tries to make the directory; the
        // File is returned whether or not the directory exists.
        fun getSoundsDirectory(context: Context, create: Boolean) : File
        {
            val soundsDir = File(context.filesDir, "Sounds")
            if (create && soundsDir.mkdirs() || soundsDir.exists()) {
                return soundsDir
            }
            return soundsDir
        }

        // The file name is the entry's soundPath lowercased, so "Bell.MP3" maps to
        // Sounds/bell.mp3. soundPath may carry separators, so callers check the result with
        // isInSoundsDirectory.
        private fun getSoundFile(context: Context, create: Boolean, entry: AlertConfiguration.Entry) : File {
            val soundsDir = getSoundsDirectory(context, create)
            return File(soundsDir, entry.soundPath.lowercase())
        }

        // Canonical paths resolve ".." and symbolic links, so "Sounds/../x.mp3" is rejected. The
        // Sounds directory itself is also rejected because a trailing separator is required. Any
        // I/O error counts as outside.
        private fun isInSoundsDirectory(context: Context, file: File) : Boolean {
            return try {
                val basePath = getSoundsDirectory(context, false).canonicalPath
                file.canonicalPath.startsWith(basePath + File.separator)
            } catch (e: Exception) {
                false
            }
        }

        fun registerInstance(instance: AlertSoundPlayer?) {
            SoundFiles.instance = instance
        }
    }

    private val isActive: Boolean
        get() = started.get() && appContext != null

    /**
     * Parses the JSON saved under "AlertConfiguration". If the parsed result is not valid, it
     * returns a fresh configuration whose fallbacks are the siren asset and the default
     * notification Uri.
     */
    private fun loadConfiguration(context: Context) : AlertConfiguration
    {
        val prefs = Prefs.read(context, "AlertConfiguration", "")
        val jsonParser = JsonParser(prefs)
        var configuration = AlertConfiguration(sirenUri(context), defaultUri).fromJson(jsonParser)
        if (configuration.isValid())
            return configuration

        configuration = AlertConfiguration(sirenUri(context), defaultUri)
        return configuration
    }

    private val appContext: Context?
        get() = contextRef?.get()

    /**
     * Returns RINGER_MODE_NORMAL when the context is gone.
     */
    private fun getRingerMode(): Int {
        val context = appContext
        if (context != null)
        {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            return audioManager.ringerMode
        }
        return AudioManager.RINGER_MODE_NORMAL
    }

    private fun refreshRingerMode() {
        getRingerMode()
    }

    /**
     * Only the first call does the setup; later calls just return this. The configuration is
     * loaded and the alarm listener registered under the write lock, so playAlert cannot read a
     * half-built configuration. The catalogue fetch and the sound download then run in the
     * background.
     */
    fun start(context: Context) : AlertSoundPlayer {
        if (started.compareAndSet(false, true))
        {
            looperThread = LooperThread()
            players.clear()
            contextRef = WeakReference(context.applicationContext)

            audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

            lock.writeLock().lock()
            configuration = loadConfiguration(context)
            val model = AlertModel.instance.initIfNotAlready(context).setAlarmInterface(alarmListener)
            model.setAlarmTimePeriod(configuration?.timerPeriodSec ?: 0L)
            lock.writeLock().unlock()

            fetchCatalogue()

            initialize()
        }

        return this
    }

    /**
     * Applies the organisation's siren repeat interval to the configuration and to AlertModel,
     * then downloads missing sound files on a job thread. It returns early if the context is gone.
     */
    private fun initialize()
    {
        val context = appContext ?: return

        lock.writeLock().lock()
        loadConfiguration(context)
        lock.writeLock().unlock()

        // A value such as "30" sets timerPeriodSec to 30. A missing or unparsable value keeps the
        // current period.
        val timerPeriodSeconds = ConfigurationStore.getInstance().orgConfigs[CommonConsts.OrgConfigs.SIREN_REPEAT_INTERVAL]
        configuration?.let {
            it.timerPeriodSec = Strings.parseLongOrDefault(timerPeriodSeconds, it.timerPeriodSec)
        }
        AlertModel.instance.setAlarmTimePeriod(configuration?.timerPeriodSec ?: 0L)

        JobManager.submit {
            downloadSounds(context)
        }
    }

    /**
     * Runs the catalogue query on a job thread. then runs there too, after the attempt, whether or
     * not it succeeded.
     */
    fun fetchCatalogue(then: Runnable? = null)
    {
        JobManager.submit {
            fetchCatalogueTask(then)
        }
    }

    private fun fetchCatalogueTask(then: Runnable?)
    {
        var url = UriComposer()
            .appendPath("sounds/query/json/#org/#org")
            .appendQueryParameter("Category", "UserSounds")
            .appendQueryParameter("SortMethod", "SoundNameNoneFirst")
            .toString()

        val result = HttpTransceiver().get(url, null, null)
        if (result.isSuccess)
        {
            // Only a successful response replaces the catalogue. Entries ending in ".wav" are
            // rewritten to ".mp3", matching the suffix that downloadSounds fetches.
            val jsonParser = JsonParser(result.dataAsJson)
            catalogue = AlertCatalogue()
                .fromJson(jsonParser)
                .enforceSuffixReplacement(".wav", ".mp3")
        }

        then?.run()
    }

    fun playUri(uri: Uri)
    {
        enqueue(uri, AudioManager.STREAM_NOTIFICATION)
    }

    /**
     * Adds the request and posts a drain to the looper. Several posts may find the queue already
     * emptied by an earlier drain. It always returns true.
     */
    private fun enqueue(uri: Uri, streamType: Int) : Boolean
    {
        playQueue.add(PlayDescriptor(streamType, uri))
        looperThread?.post({
            drainQueue()
        })
        return true
    }

    /**
     * Ringer mode decides the output. NORMAL gives sound and vibration, VIBRATE gives vibration
     * only, and any other mode gives neither. Nothing happens when the type is null, the player is
     * not started, or the context is gone.
     */
    private fun playAlert(alertType: AlertSoundType?) : AlertSoundPlayer {
        val context = appContext
        refreshRingerMode()

        if (alertType == null || !isActive || context == null)
        {
            return this
        }

        val audioManager = audioManager
        val ringerMode = audioManager?.ringerMode ?: AudioManager.RINGER_MODE_NORMAL
        val playSound = if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            true
        } else {
            false
        }

        val vibrateSound: Boolean = if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            true
        } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            true
        } else {
            false
        }

        if (playSound) {
            // The read lock keeps downloadSounds and uploadSoundsTask from changing the entry
            // while its file is checked.
            val lock = lock.readLock()

            lock.lock()
            val soundInfo = configuration?.getSoundInfoForType(alertType)
            var soundEnabled = soundInfo != null

            val uri = if (soundInfo != null)
            {
                val soundFile = getSoundFile(context, false, soundInfo)
                // A configured sound is used only if its file lies inside Sounds, exists and is
                // non-empty. Otherwise the fallback below is queued.
                soundEnabled = isInSoundsDirectory(context, soundFile) && soundFile.exists() && soundFile.length() > 0
                Uri.fromFile(soundFile)
            }
            else
            {
                // With no configured entry, soundEnabled stays false, so the fallback below is
                // what gets queued.
                RingtoneManager.getActualDefaultRingtoneUri(
                    context,
                    if (alertType.isDing) RingtoneManager.TYPE_NOTIFICATION else RingtoneManager.TYPE_RINGTONE)
            }

            lock.unlock()

            if (!soundEnabled || !enqueue(uri, AudioManager.STREAM_NOTIFICATION))
            {
                // A ding falls back to the default notification sound; any other alert type falls
                // back to the siren asset.
                val defaultUri = if (alertType.isDing)
                    defaultUri
                else
                    sirenUri(context)
                enqueue(defaultUri, AudioManager.STREAM_NOTIFICATION)
            }
        }

        if (vibrateSound) {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            val pattern = if (alertType.isDing) dingPattern else alarmPattern
            // VibrationEffect exists from API 26 on, and older devices take the raw pattern. A
            // repeat index of -1 plays the pattern once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1))
            } else {
                vibrator.vibrate(pattern, -1)
            }
        }

        return this
    }

    private fun onPrepared(mediaPlayer: MediaPlayer) {
    }

    /**
     * Installs the listeners, routes output to the legacy stream type, then prepares synchronously
     * and starts. It returns null on success, or null without playing if the context is gone.
     * Otherwise it returns the caught exception for drainQueue to classify.
     */
    private fun startPlayback(player: PlayerDescriptor, uri: Uri, streamType: Int) : Exception?
    {
        return try {
            val mediaPlayer = player.player
            val timer = Stopwatch()

            mediaPlayer.setOnPreparedListener { mediaPlayerReady ->
                onPrepared(mediaPlayerReady)
            }

            mediaPlayer.setOnCompletionListener { mediaPlayerComplete ->
                onPlaybackComplete(player, mediaPlayerComplete)
            }

            mediaPlayer.setOnErrorListener { mediaPlayerError, what, extra ->
                onPlaybackError(player, streamType, mediaPlayerError, what, extra)
            }

            val attributes = AudioAttributes.Builder()
                .setLegacyStreamType(streamType)
                .build()
            mediaPlayer.setAudioAttributes(attributes)

            val context = appContext ?: return null
            mediaPlayer.setDataSource(context, uri)
            mediaPlayer.prepare()
            mediaPlayer.start()
            null
        }
        catch (e: Exception)
        {
            e
        }
    }

    /**
     * Resetting returns the player to idle so setDataSource can be called again, and releasing the
     * flag lets the next request use it.
     */
    private fun onPlaybackComplete(player: PlayerDescriptor, mediaPlayer: MediaPlayer) {
        mediaPlayer.reset()
        player.release()
    }

    /**
     * Resets and frees the player, then plays a fallback through Ringtone: the siren for ring or
     * alarm streams, otherwise the default notification. Returning true marks the error as
     * handled, so MediaPlayer does not also call the completion listener.
     */
    private fun onPlaybackError(player: PlayerDescriptor, streamType: Int, mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        mediaPlayer.reset()
        player.release()

        val context = appContext
        if (context != null) {
            val uri = if (streamType == AudioManager.STREAM_RING || streamType == AudioManager.STREAM_ALARM) {
                sirenUri(context)
            } else {
                defaultUri
            }
            val ringtone = RingtoneManager.getRingtone(context, uri)
            ringtone.play()
        }

        return true
    }

    /**
     * Runs on the looper thread and empties playQueue in order. A stop request clears every
     * remaining request, so plays queued after a stop are dropped. A play request first moves the
     * audio mode out of a call or communication mode.
     */
    private fun drainQueue() {
        while (true) {
            val description = playQueue.poll() ?: break
            val streamType = description.streamType
            val uri = description.uri

            if (uri == Uri.EMPTY) {
                val oldPlayer = players[streamType]
                if (oldPlayer != null) {
                    playQueue.clear()
                    looperThread?.cleanup()
                    oldPlayer.player.stop()
                    oldPlayer.player.reset()
                    oldPlayer.release()
                }
            } else {
                val context = appContext
                val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
                val informationMode = audioManager?.mode
                if (audioManager != null && (informationMode == AudioManager.MODE_IN_COMMUNICATION || informationMode == AudioManager.MODE_IN_CALL)) {
                    audioManager.mode = AudioManager.MODE_NORMAL
                }
                var oldPlayer = players[streamType]

                if (oldPlayer == null) {
                    oldPlayer = PlayerDescriptor(MediaPlayer())
                }

                players[streamType] = oldPlayer
                // If the player is busy, the request goes to pendingQueue instead of interrupting
                // the current sound.
                var playNow = oldPlayer.tryAcquire()
                if (playNow) {
                    val e = startPlayback(oldPlayer, uri, streamType)
                    // Traced outcomes: null means playing. An IOException keeps playNow true and
                    // plays the fallback. An IllegalStateException makes playNow false, and the
                    // request is retried from pending.
                    playNow = e !is IllegalStateException
                    if (e != null && playNow) {
                        onPlaybackError(oldPlayer, streamType, oldPlayer.player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO)
                    }
                }
                if (!playNow)
                {
                    postPending(streamType, uri)
                }
            }
        }

        // Once nothing is queued or pending, every player that is not playing gets its flag
        // cleared. This also frees a player that was acquired but never started.
        if (pendingQueue.isEmpty() && playQueue.isEmpty())
        {
            val playersWaiting = players.values.filter { !it.player.isPlaying }
            playersWaiting.forEach { it.release() }
        }
    }

    /**
     * Each call posts one delayed retry. After 1000 ms that retry polls one pending item and sends
     * it back through enqueue and drainQueue.
     */
    private fun  postPending(streamType: Int, uri: Uri)
    {
        Clock.tick()
        pendingQueue.add(PlayDescriptor(streamType, uri))
        looperThread?.post({
            playNextPending()
        }, 1000)
    }

    private fun playNextPending() {
        val pendingQueueItem = pendingQueue.poll() ?: return
        enqueue(pendingQueueItem.uri, pendingQueueItem.streamType)
    }

    /**
     * Queries the user's sounds, merges them into the configuration, and downloads each configured
     * file that is missing and confined to Sounds. Files that already exist are never fetched
     * again. The method returns true only if at least one file was downloaded. It returns false
     * before merging if there is no configuration.
     */
    private fun downloadSounds(context: Context) : Boolean {
        val downloadedSoundData = ArrayList<Pair<AlertSoundType, AlertConfiguration.Entry>>()

        val configurationStore = ConfigurationStore.getInstance()
        val org = configurationStore.orgId.toString()
        val mobileUserID = configurationStore.userId.toString()

        val url = UriComposer().builderWithSegments("User", "QueryUserSounds2", "json", org, org)
            .appendQueryParameter("OrganizationId", org)
            .appendQueryParameter("MobileUserId", mobileUserID)
            .appendQueryParameter("Category", "UserSounds")
            .appendQueryParameter("SortMethod", "SoundNameNoneFirst")
            .toString()

        val result = HttpTransceiver().get(url, null, null)
        val configuration = configuration ?: return false
        if (result.isSuccess)
        {
            val jsonParser = JsonParser(result.data)
            lock.writeLock().lock()
            configuration.fromJson(jsonParser)
            lock.writeLock().unlock()

            for (alertSoundType in AlertSoundType.actualValues())
            {
                val soundInfo = configuration.getSoundInfoForType(alertSoundType)
                if (soundInfo != null)
                {
                    val fileName = getSoundFile(context, true, soundInfo)
                    if (!fileName.exists() && isInSoundsDirectory(context, fileName))
                    {
                        // The ".mp3" suffix matches the catalogue rewrite. Uri.encode keeps ":/&?"
                        // so the scheme, path and query separators survive encoding.
                        val url = Uri.encode(soundInfo.soundUrl.toString().replace(".wav", ".mp3"), ":/&?")

                        val success = if (FileDownloader.isLocalUri(url)) FileDownloader.downloadFile(url, fileName) else Downloader().download(url, fileName)

                        if (success)
                        {
                            downloadedSoundData.add(Pair(alertSoundType, soundInfo))
                        }
                    }
                }
            }
        }

        // Re-putting the downloaded entries and saving keeps the stored JSON in step with the
        // files now on disk.
        if (downloadedSoundData.isNotEmpty())
        {
            lock.writeLock().lock()
            for (data in downloadedSoundData)
            {
                configuration.put(data.first, data.second)
            }
            lock.writeLock().unlock()
            saveConfiguration()
        }

        return downloadedSoundData.isNotEmpty()
    }

    /**
     * Builds one upsert item per alert type, all pointing at the same catalogue sound. Only toJson
     * is used; fromJson returns the object unchanged.
     */
    private fun buildUserSounds(types: Iterable<AlertSoundType>, catalogueItem: AlertCatalogue.Entry): Iterable<JsonSerializable> {
        return types.map { type ->
            object : JsonSerializable {
                override fun fromJson(jsonParser: JsonParser): JsonSerializable
                {
                    return this
                }

                override fun toJson(): JSONObject
                {
                    return JsonObjectBuilder()
                        .putNumber("SoundNotificationType", type.kindIdInServer.toLong())
                        .putNumber("SoundId", catalogueItem.soundId)
                        .putStringOptional("SoundUrl", catalogueItem.soundUrl)
                        .putStringOptional("SoundName", catalogueItem.soundName)
                        .getJson()
                }
            }
        }
    }

    /**
     * Throws CaughtException if the context is gone, if the sound cannot be found or downloaded
     * locally, or if the server call fails. On success it merges the server's response into the
     * configuration and persists it.
     */
    private fun uploadSoundsTask(catalogueItem: AlertCatalogue.Entry, types: Collection<AlertSoundType>) {
        val context = appContext
        if (context == null) {
            throw CaughtException()
        }
        val newSoundUri = resolveSoundUri(context, catalogueItem)

        if (!UriUtils.isValidUri(newSoundUri)) {
            throw CaughtException(ResourceStrings.getString(context, R.string.connectionError))
        }

        val configurationStore = ConfigurationStore.getInstance()
        val org = configurationStore.orgId.toString()

        val url = UriComposer().composeUrl(arrayOf("User", "UpsertUserSounds2", "json", org, org))

        val json = JsonObjectBuilder()
            .putNumber("OrganizationId", configurationStore.orgId)
            .putNumber("UserId", configurationStore.userId)
            .putList("UserSounds", buildUserSounds(types, catalogueItem))
            .toString()

        // Both timeouts are set to 30 seconds for the upsert call.
        val params = HttpTransceiver.ConnectionParams().setTimeoutsSec(30, 30)
        val result = HttpTransceiver().post(url, json, null, params)

        if (!result.isSuccess) {
            throw CaughtException(ResourceStrings.getString(context, R.string.connectionError))
        }
        lock.writeLock().lock()
        configuration?.fromJson(JsonParser(result.dataAsJson))
        lock.writeLock().unlock()
        saveConfiguration()
    }

    /**
     * Does nothing once the context is gone. The write lock is reentrant, so this is also safe to
     * call while the same thread holds it.
     */
    private fun saveConfiguration() {
        appContext?.let {
            lock.writeLock().lock()
            configuration?.let { configuration ->
                Prefs.write(it, "AlertConfiguration", configuration.toJson().toString())
            }
            lock.writeLock().unlock()
        }
    }

    /**
     * Runs the upload on a job thread under the name "UpdateSoundTask"; onDone is handed to
     * JobManager together with the main looper.
     */
    fun submitUpload(types: Collection<AlertSoundType>, catalogueEntry: AlertCatalogue.Entry, onDone: JobManager.OnDone) {
        JobManager.submit(
            {
                uploadSoundsTask(catalogueEntry, types)
            },
            "UpdateSoundTask",
            onDone,
            Looper.getMainLooper())
    }

    /**
     * Unregisters the singleton first, so getOrCreate builds a new object. Each player's flag is
     * set to busy before its native resources are freed, so no drain can reuse it. Every failure
     * during teardown is swallowed.
     */
    fun release() : AlertSoundPlayer
    {
        instance = null
        try {
            playQueue.clear()
            looperThread?.shutdown()
            looperThread = null

            for (item in players) {
                val value = item.value
                try {
                    value.lock.set(true)
                    value.player.reset()
                    value.player.release()
                } catch (ignored: java.lang.Exception) {
                }
            }

            players.clear()
            AlertModel.instance.shutdown()
        } catch (ignored: Exception) {
        }
        return this
    }

    /**
     * Maps a catalogue entry to a local file in Sounds, downloading it if missing, and returns
     * Uri.EMPTY on any failure. Example: "/media/Fire%20Bell.wav" decodes to "/media/Fire
     * Bell.wav", giving the base name "fire bell". Any existing "fire bell.<ext>" is used;
     * otherwise "fire bell.mp3" is downloaded.
     */
    fun resolveSoundUri(context: Context?, catalogueEntry: AlertCatalogue.Entry): Uri {
        if (context == null) {
            return Uri.EMPTY
        }

        var soundUrl = catalogueEntry.soundUrl
        run {
            if (soundUrl != null
                && soundUrl.contains("%"))
                soundUrl = Uri.decode(soundUrl)
        }
        // File name of the sound without its extension
        val soundNamePattern = ".*/([-\\w\\s.]+)\\.\\w+"
        var baseName = RegexUtils.extractFirstGroup(soundNamePattern, soundUrl)?.lowercase()

        // When the regex finds nothing, the base name is the text between the first '/' and the
        // first '.', so "a/bell.wav" gives "bell".
        if (baseName.isNullOrEmpty())
        {
            baseName = if (soundUrl != null)
                soundUrl.substring(soundUrl.indexOf('/') + 1, soundUrl.indexOf('.'))
            else
                null
        }

        val filter = FilenameFilter { _, name ->
            val nameToMatch = baseName
            if (nameToMatch == null) {
                return@FilenameFilter false
            }
            (name.matches(Regex("$nameToMatch\\.\\w+")))
        }

        val preferredSoundFiles = if (baseName != null) getSoundsDirectory(context, true).listFiles(filter) ?: arrayOf<File>() else arrayOf<File>()
        var soundFile = preferredSoundFiles.firstOrNull()

        if (soundFile == null)
        {
            val fileName = "$baseName.mp3"
            soundFile = File(getSoundsDirectory(context, false), fileName.lowercase())
        }

        // Keeps the resolved file inside Sounds even when the base name contains path segments.
        if (!isInSoundsDirectory(context, soundFile))
        {
            return Uri.EMPTY
        }

        if (!soundFile.exists())
        {
            // Uri.encode keeps ":/?&%", so separators and existing percent escapes pass through
            // unchanged.
            val downloadSuccess = Downloader().download(Uri.encode(soundUrl, ":/?&%"), soundFile)
            if (!downloadSuccess)
            {
                return Uri.EMPTY
            }
        }

        return Uri.fromFile(soundFile)
    }

    /**
     * Queued behind earlier requests. When drainQueue reaches it, the notification player is
     * stopped and everything still queued is dropped.
     */
    fun stopPlayback()
    {
        enqueue(Uri.EMPTY, AudioManager.STREAM_NOTIFICATION)
    }

    /**
     * The JVM name is changed so the method does not clash with the property getter of the same
     * JVM name.
     */
    @JvmName("catalogueOf") fun getCatalogue(): AlertCatalogue
    {
        return catalogue
    }

    @JvmName("configurationOf") fun getConfiguration(): AlertConfiguration?
    {
        return configuration
    }
}
