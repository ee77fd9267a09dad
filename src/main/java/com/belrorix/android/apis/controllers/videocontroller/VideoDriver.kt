/*
 * Manages one video session on the OpenTok SDK: it fetches session credentials over HTTP, connects
 * a Session, and publishes a camera Publisher. It can also start or stop a server-side archive and
 * attach it to an incident. Connect, publisher setup and publish are posted to a private
 * HandlerThread, and the calling thread blocks up to 40 seconds on a FuturePromise that SDK
 * callbacks resolve. The expected order is startWorkerThread, fetchSessionCredentials,
 * initPublisher, awaitSessionConnect, awaitPublish, then startArchive, and finally stopPublishing,
 * stopArchive, disconnect and release. Mutable fields such as session, publisher, archiveId and
 * the credentials are shared by all these steps.
 */
package com.belrorix.android.apis.controllers.videocontroller

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.HandlerThread
import android.view.View
import android.view.ViewGroup
import com.opentok.android.AudioDeviceManager
import com.opentok.android.Connection
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.PublisherKit
import com.opentok.android.Session
import com.opentok.android.Stream
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.model.transport.HttpRetcode
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.utils.threading.FuturePromise
import com.belrorix.android.apis.utils.threading.JobManager
import json.JsonObjectBuilder
import json.JsonParser
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class VideoDriver(context: Context) {

    private val appContext: Context = context.applicationContext
    private var sessionId: String? = null
    private var tokenId: String? = null
    private var publisher: Publisher? = null
    private var apiSecret: String? = null
    private var archiveId: String? = null
    private var apiKey: String? = null
    private var cameraTracker: CameraTracker? = null
    private var workerThread: HandlerThread? = null
    private var workerHandler: Handler? = null
    private var session: Session? = null
    private val audioDevice: CustomAudioDevice = CustomAudioDevice(context)
    /**
     * Invoked when the session or the publisher reports an error; release() resets it to a no-op
     * so the owner is not called back afterwards.
     */
    var cleanupAction: () -> Unit = {}

    /**
     * Both scopes are children of this one job, and mainScope is used so promise resolutions from
     * SDK callbacks happen on the main dispatcher.
     */
    private val job: CompletableJob = Job()
    private val mainScope: CoroutineScope = CoroutineScope(job + Dispatchers.Main)
    private val ioScope: CoroutineScope = CoroutineScope(job + Dispatchers.IO)

    /**
     * Returns normally only for 409 when no archive id is stored, leaving archiveId empty and
     * returning false. Every other status throws a VideoException whose prognosis tells the caller
     * how to recover, e.g. 404 gives RECOVERABLE_BY_FULL_RESTART.
     */
    private fun handleHttpError(retcode: HttpRetcode): Boolean {
        when (retcode.httpStatus) {
            409 -> {
                // Reuse the last stored archive if there is one
                archiveId = Prefs.read(appContext, "LastKnownArchive", "")
                if (!archiveId.isNullOrEmpty()) {
                    throw VideoException(retcode, VideoException.Prognosis.RECOVERABLE_BY_REPEATING_ARCHIVE)
                }
                // Empty rather than null, so a later stopArchive sends no stop request and only
                // clears the field.
                archiveId = ""
            }
            400 -> throw VideoException(retcode, VideoException.Prognosis.RECOVERABLE_BY_RECONNECTION)
            404 -> throw VideoException(retcode, VideoException.Prognosis.RECOVERABLE_BY_FULL_RESTART)
            else -> throw VideoException(retcode, VideoException.Prognosis.NON_RECOVERABLE)
        }
        return false
    }

    private fun buildArchiveName(): String {
        // A fixed English locale keeps the digits of the year-month-day_hour-minute-second stamp
        // independent of the device locale.
        return "ARCHIVE_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
    }

    private fun currentCameraId(): CameraId {
        return try {
            // Org flag 162 selects the front camera
            val isFrontCamera = ConfigurationStore.getInstance().orgConfigs.flagCheck(CommonConsts.OrgConfigs.USE_FRONT_CAMERA_BY_DEFAULT)
            if (isFrontCamera) CameraId.FRONT else CameraId.REAR
        } catch (e: Exception) {
            CameraId.REAR
        }
    }

    /**
     * The auth value joins key and secret with a colon; before fetchSessionCredentials succeeds,
     * both are rendered as the text "null".
     */
    private fun buildHeaders(contentType: String): HashMap<String, String> {
        return hashMapOf(
            "X-TB-PARTNER-AUTH" to "$apiKey:$apiSecret",
            "Accept" to "application/json",
            "Content-Type" to contentType
        )
    }

    /**
     * Runs on the worker thread. onConnected stores the session and resolves true. Disconnection,
     * a dropped stream and errors all resolve false, and errors also call cleanupAction.
     */
    private fun connectSession(token: String, promise: FuturePromise<Boolean>) {
        val newSession = Session.Builder(appContext, apiKey, sessionId).build()
        newSession.setSessionListener(object : Session.SessionListener {
            override fun onConnected(s: Session) {
                this@VideoDriver.session = s
                mainScope.launch { promise.resolve(true) }
                resetAudioMode()
            }
            override fun onDisconnected(s: Session) {
                mainScope.launch { promise.resolve(false) }
                try { s.disconnect() } catch (e: Throwable) { e.printStackTrace() }
                session = null
                resetAudioMode()
            }
            override fun onStreamReceived(s: Session, stream: Stream) {}
            override fun onStreamDropped(s: Session, stream: Stream) {
                mainScope.launch { promise.resolve(false) }
            }
            override fun onError(s: Session, error: OpentokError) {
                mainScope.launch { promise.resolve(false) }
                cleanupAction()
            }
        })
        newSession.setConnectionListener(object : Session.ConnectionListener {
            override fun onConnectionCreated(s: Session, conn: Connection) {}
            override fun onConnectionDestroyed(s: Session, conn: Connection) {}
        })
        // If connect throws, the exception is only printed, and the promise stays unresolved until
        // awaitSessionConnect times out.
        try { newSession.connect(token) } catch (e: Throwable) { e.printStackTrace() }
    }

    fun isConnected(): Boolean = session?.connection != null

    /**
     * Fields are updated only on success, so a failed call keeps earlier credentials. A missing
     * apiKey becomes the text "-1", and missing strings become empty.
     */
    fun fetchSessionCredentials(userId: Long): HttpRetcode {
        val uri = UriComposer()
            .appendPath("OpenTok/InitSession/json/#org/#org")
            .appendQueryParameter("userId", userId.toString())
            .build()
        val retcode = HttpTransceiver().get(uri.toString(), null, null)
        if (retcode.isSuccess) {
            val parser = JsonParser(retcode.dataAsJson)
            apiKey = parser.getLong("apiKey", -1L).toString()
            apiSecret = parser.getStringOrDefault("apiSecret", "")
            val sessionParser = parser.getParser("session")
            sessionId = sessionParser.getStringOrDefault("SessionId", "")
            tokenId = sessionParser.getStringOrDefault("TokenId", "")
        }
        return retcode
    }

    /**
     * Returns false without publishing when no session is connected; the result of the publish
     * itself arrives later through PublishResultListener.
     */
    fun publishStream(promise: FuturePromise<Boolean>): Boolean {
        val s = session ?: return false
        publisher?.setPublisherListener(PublishResultListener(promise, this))
        s.publish(publisher)
        return true
    }

    /**
     * Blocks the caller for up to 40 seconds. If called on the worker thread itself, the posted
     * task cannot run first, so the wait times out and returns false. The same happens when no
     * worker thread was started.
     */
    fun awaitPublish(publishFuture: FuturePromise<Boolean>): Boolean {
        workerHandler?.post {
            if (!publishStream(publishFuture)) publishFuture.resolve(false)
        }
        return try {
            publishFuture.get(40, TimeUnit.SECONDS)
        } catch (e: Exception) {
            false
        }
    }

    fun stopWorkerThread() {
        try {
            // quitSafely lets messages already queued run before the looper stops.
            workerThread?.quitSafely()
        } catch (e: Throwable) {
        }
        workerThread = null
        workerHandler = null
    }

    fun resetAudioMode() {
        try {
            val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.mode = AudioManager.MODE_NORMAL
        } catch (e: Throwable) {
        }
    }

    /**
     * Leaves session, publisher and archive untouched; callers stop those separately before
     * releasing.
     */
    fun release() {
        resetAudioMode()
        stopWorkerThread()
        cleanupAction = {}
    }

    /**
     * archiveId null means nothing to do, and empty means nothing to stop on the server. In both
     * non-null cases it ends up null, so a second call does nothing. The HTTP result is not
     * checked.
     */
    fun stopArchive() {
        if (archiveId == null) return
        if (archiveId!!.isNotEmpty()) {
            val url = "https://api.opentok.com/v2/partner/$apiKey/archive/$archiveId/stop"
            HttpTransceiver().post(url, null, buildHeaders("application/json"), null)
        }
        archiveId = null
    }

    fun stopPublishing() {
        session?.unpublish(publisher)
        resetAudioMode()
        publisher?.capturer?.stopCapture()
        // Destruction is sent to the main thread because it detaches the publisher view from its
        // parent.
        JobManager.runMain { destroyPublisher() }
    }

    private fun destroyPublisher() {
        // The view is removed from its parent first so the layout no longer holds a view of a
        // destroyed publisher.
        publisher?.view?.parent?.let { (it as? ViewGroup)?.removeView(publisher!!.view) }
        publisher?.destroy()
        publisher = null
    }

    /**
     * Only acts once a publisher exists, asking the tracker to switch to the opposite of its
     * current camera.
     */
    fun refreshCamera() {
        if (publisher != null) {
            cameraTracker?.refresh()
        }
    }

    fun applyCameraId() {
        cameraTracker?.updateCamera(currentCameraId())
    }

    /**
     * Needs a positive incident id and non-empty session, token and archive ids; otherwise it
     * returns false without any request.
     */
    fun setArchiveIncident(incidentId: Long): Boolean {
        if (incidentId <= 0) return false
        if (listOf(sessionId, tokenId, archiveId).any { it.isNullOrEmpty() }) return false
        if (incidentId < 0) return false
        val config = ConfigurationStore.getInstance()
        val body = JsonObjectBuilder(
            "UserId" to config.userId,
            "OrgId" to config.orgId,
            "SessionId" to sessionId,
            "TokenId" to tokenId,
            "IncidentId" to incidentId,
            "ArchiveId" to archiveId
        ).toString()
        val url = UriComposer().appendPath("OpenTok/SetArchiveToIncident/json/#org/#org").build()
        return HttpTransceiver().post(url.toString(), body).isSuccess
    }

    fun hasSessionIds(): Boolean = !sessionId.isNullOrEmpty() && !tokenId.isNullOrEmpty()

    /**
     * Installs the custom audio device only if the SDK has none yet, then posts the connect to the
     * worker thread and waits up to 40 seconds for the listener's result.
     */
    fun awaitSessionConnect(): Boolean {
        val token = tokenId
        if (token.isNullOrEmpty()) return false
        val promise = FuturePromise.create<Boolean>()
        try {
            if (AudioDeviceManager.getAudioDevice() == null) {
                AudioDeviceManager.setAudioDevice(audioDevice)
            }
        } catch (e: Exception) {
        }
        workerHandler?.post { connectSession(token, promise) }
        return try {
            promise.get(40, TimeUnit.SECONDS)
        } catch (e: Exception) {
            false
        }
    }

    fun startArchive(): Boolean {
        val url = "https://api.opentok.com/v2/partner/$apiKey/archive"
        val body = JsonObjectBuilder(
            "sessionId" to sessionId,
            "hasAudio" to true,
            "hasVideo" to true,
            "name" to buildArchiveName(),
            "outputMode" to "composed"
        ).toString()
        // These three statuses come back as a result here so that handleHttpError can turn them
        // into a prognosis.
        val retcode = HttpTransceiver()
            .legitimiseErrors(409, 404, 400)
            .post(url, body, buildHeaders("application/json"), null)
        return if (retcode.isSuccess) {
            archiveId = retcode.dataAsJson.optString("id")
            val id = archiveId ?: return false
            // The id and its time are stored so a later 409 conflict can reuse this archive
            // through handleHttpError.
            Prefs.write(appContext, "LastKnownArchive", id)
            Prefs.write(appContext, "LastKnownArchiveTs", System.currentTimeMillis())
            true
        } else {
            // Either returns false (a 409 with no stored archive) or throws VideoException.
            handleHttpError(retcode)
        }
    }

    fun disconnect() {
        resetAudioMode()
        // With a live session, only the session is disconnected and the credentials are kept. With
        // none, apiKey, sessionId and apiSecret are cleared, while tokenId stays.
        session?.let { it.disconnect() } ?: run {
            apiKey = null
            sessionId = null
            apiSecret = null
        }
        session = null
    }

    fun getPublisherView(): View? = publisher?.view

    /**
     * Must run before initPublisher, awaitSessionConnect and awaitPublish, since they post to
     * workerHandler and otherwise just wait for the timeout.
     */
    fun startWorkerThread(): Boolean {
        workerThread = HandlerThread("Publish And Session Worker").also {
            it.start()
            workerHandler = Handler(it.looper)
        }
        return true
    }

    fun initPublisher(context: Context): Boolean {
        try {
            if (AudioDeviceManager.getAudioDevice() == null) {
                AudioDeviceManager.setAudioDevice(audioDevice)
            }
        } catch (e: Exception) {
        }
        val promise = FuturePromise.create<Boolean>()
        workerHandler?.post {
            // The publisher is built on the worker thread, and its starting camera is chosen
            // before the tracker is attached. That way the tracker's requested camera matches the
            // one the publisher opens with.
            val pub = Publisher.Builder(context.applicationContext).build().also { publisher = it }
            val requiredCamera = currentCameraId()
            pub.setCameraId(CameraId.facingIndex(requiredCamera))
            cameraTracker = CameraTracker(pub)
            pub.renderer.setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL")
            cameraTracker?.setRequiredCamera(requiredCamera)
            promise.resolve(true)
        }
        return try {
            promise.get(40, TimeUnit.SECONDS)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Maps publisher events onto the publish promise: stream created gives true, while errors and
     * a destroyed stream give false. Errors also trigger cleanupAction, and a destroyed stream
     * resets the audio mode.
     */
    private class PublishResultListener(
        private val promise: FuturePromise<Boolean>,
        private val driver: VideoDriver
    ) : PublisherKit.PublisherListener {

        override fun onError(p: PublisherKit, error: OpentokError) {
            promise.resolve(false)
            driver.cleanupAction()
        }

        override fun onStreamCreated(p: PublisherKit, stream: Stream) {
            promise.resolve(true)
        }

        override fun onStreamDestroyed(p: PublisherKit, stream: Stream) {
            driver.resetAudioMode()
            promise.resolve(false)
        }
    }

    /**
     * Keeps the camera the app wants (currentCamera) in line with the one the SDK reports
     * (reportedCamera, starting as OTHER). A mismatch is corrected by setting the camera id or by
     * cycling cameras.
     */
    private inner class CameraTracker(publisher: Publisher) : Publisher.CameraListener {

        private var reportedCamera: CameraId = CameraId.OTHER
        private var currentCamera: CameraId? = null

        init {
            publisher.setCameraListener(this)
        }

        fun refresh() {
            // With no camera chosen yet, the opposite of OTHER is requested.
            updateCamera(CameraId.opposite(currentCamera ?: CameraId.OTHER))
        }

        fun updateCamera(cameraId: CameraId) {
            currentCamera = cameraId
            // Skips setCameraId when the SDK already reports the wanted camera, so a refresh to
            // the same camera causes no switch.
            if (reportedCamera != cameraId) {
                publisher?.setCameraId(CameraId.facingIndex(cameraId))
            }
        }

        fun setRequiredCamera(requiredCamera: CameraId) {
            currentCamera = requiredCamera
        }

        /**
         * Index 0 is taken as rear and 1 as front. If FRONT is wanted but index 0 is reported, the
         * tracker sees REAR and cycles the camera. No cycling happens before any camera is chosen.
         */
        override fun onCameraChanged(publisherKit: Publisher, reportedIndex: Int) {
            val reported = when (reportedIndex) {
                0 -> CameraId.REAR
                1 -> CameraId.FRONT
                else -> CameraId.OTHER
            }
            reportedCamera = reported
            if (currentCamera != null && reported != currentCamera) {
                publisherKit.cycleCamera()
            }
        }

        /**
         * Camera errors are ignored; they do not resolve any promise or call cleanupAction.
         */
        override fun onCameraError(publisherKit: Publisher, error: OpentokError) {
        }
    }

    companion object
}
