/*
 * RetrofitManager wraps calls to several backend services in two styles. Blocking methods hand a
 * companion-object helper to executeRequest, which runs it on a fresh single-thread executor and
 * returns an ApiResponse. Asynchronous methods enqueue a Retrofit Call with a private Callback
 * class that turns the Response into an ApiResponse through wrapResponse and forwards it to an
 * ApiCallback. The helpers and callbacks share the instance's accessToken, refreshTokenListener,
 * settingsProvider and context, so these must be set before requests are made. startSession starts
 * a timer that periodically reloads the account and runs registered TaskListeners, and stopSession
 * cancels it. ErrorEvents received from the event bus are posted to a trace server on an IO
 * coroutine.
 */
package com.pelberen.sdk.http

import android.content.Context
import android.os.Build
import app.core.SettingsStore
import org.greenrobot.eventbus.Subscribe
import app.events.ErrorEvent
import app.network2.AccessTokenRefresher
import app.network2.ApiCallback
import app.network2.ApiClientFactory
import app.network2.ApiResponse
import app.network2.ApiService
import app.network2.TaskListener
import app.session.AccountHolder
import app.util.EventBusManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pelberen.sdk.R
import com.pelberen.sdk.common.logging.Logger
import com.pelberen.sdk.models.AccessTokenResponse
import com.pelberen.sdk.models.EventBusType
import com.pelberen.sdk.models.MapJson
import com.pelberen.sdk.models.RefershResponse
import com.pelberen.sdk.models.SetMuteRequest
import com.pelberen.sdk.models.SettingsModel
import com.pelberen.sdk.models.VersionModel
import com.pelberen.sdk.models.contacts.Contact
import com.pelberen.sdk.models.contacts.Group
import com.pelberen.sdk.models.entities.TaskEntity
import com.pelberen.sdk.models.eventCollecting.EventCollectorData
import com.pelberen.sdk.models.location.Hotspot
import com.pelberen.sdk.models.userProfile.Account
import sdk.core.PelbeRenSdk
import org.json.JSONObject
import org.slf4j.LoggerFactory
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The no-argument constructor leaves context, pelbeRenSdk and settingsProvider unassigned, so
 * reading them before a caller sets them throws UninitializedPropertyAccessException.
 */
open class RetrofitManager() {
    private val logger = LoggerFactory.getLogger("RetrofitManager")

    /**
     * Read by onEvent for the current account and by setSendLogsPending for the preference file
     * name and flag key.
     */
    lateinit var pelbeRenSdk: PelbeRenSdk

    lateinit var context: Context

    /**
     * Most requests read settingsModel!!.wssUrl, so a null model throws NullPointerException.
     * Inside executeRequest that surfaces as a code -1 response; in the enqueueing methods it
     * reaches the caller.
     */
    lateinit var settingsProvider: SettingsStore
    private val contentTypeHeader = "Content-Type"
    private val apiVersionHeader = "X-API-VERSION"
    private val apiVersion = "v7"
    private val jsonContentType = "application/json"
    private val formContentType = "application/x-www-form-urlencoded"
    /**
     * Sent unchanged as the Authorization header value, so any scheme prefix must already be in
     * the string. While null, executeRequest refuses authorized calls and buildHeaders leaves the
     * header out.
     */
    private var accessToken: String? = null
    /**
     * Handed to every ApiClientFactory.createApiService call except the one in refreshAccessToken,
     * which passes null.
     */
    private var refreshTokenListener: AccessTokenRefresher? = null
    /**
     * Status code of the locally built response returned when an authorized call is attempted with
     * no token; no request is sent in that case.
     */
    private val unauthorizedCode = 498

    // Executor limits
    private val executorTimeoutSeconds = 20L

    /**
     * Non-null only between startSyncTimer and stopSyncTimer; the synchronized session methods
     * keep creation and cancellation from interleaving.
     */
    private var syncTimer: Timer? = null
    /**
     * No locale or time zone is given, so the device defaults apply; produces the
     * millisecond-precision time field of trace logs.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
    private var userId: String? = null

    /**
     * Copy-on-write lets fireListeners iterate on the timer thread while other threads add or
     * remove listeners; each loop walks a snapshot and cannot throw
     * ConcurrentModificationException.
     */
    private val listeners: MutableList<TaskListener> = CopyOnWriteArrayList()

    /**
     * The equals-based contains check drops duplicates, so a listener runs at most once per timer
     * tick.
     */
    fun addListener(listener: TaskListener) {
        if (listeners.contains(listener)) {
            return
        }
        listeners.add(listener)
    }
    /**
     * Registers this instance with EventBusManager under the GENERAL type; onEvent is this class's
     * subscriber method.
     */
    open fun registerForEvents() {
        EventBusManager.registerTypes(this, EventBusType.GENERAL)
    }

    /**
     * A null id returns null without any request, which differs from an ApiResponse describing a
     * failure. Otherwise the calling thread blocks until the request finishes.
     */
    fun sendContactStatus(contactId: String?): ApiResponse<Boolean>? {
        if (null==contactId) {
            return null
        } else {
            return executeRequest({
                postContactStatus(this, contactId)
            }, true)
        }
    }

    /**
     * Enqueues on the given baseUrl rather than the settings URL and sends no Content-Type. With
     * no token the request still goes out, just without an Authorization header.
     */
    fun deleteSession(baseUrl: String, callback: ApiCallback<Boolean?>?) {
        val userService: ApiService? = ApiClientFactory.createApiService(baseUrl, 3, refreshTokenListener)
        val headers = buildHeaders(accessToken, null)
        val voidCall: Call<Void>? = userService!!.logoutDevice(headers)
        voidCall?.enqueue(VoidBooleanCallback(callback, this))
    }

    /**
     * true calls the set-focus endpoint and false calls the clear-focus endpoint; see
     * requestFocusMode.
     */
    @Suppress("SameParameterValue")
    fun setFocusMode(focusModeContactID: String, enableRadioMode: Boolean): ApiResponse<Boolean> {
        return executeRequest({ requestFocusMode(enableRadioMode, this, focusModeContactID) }, true)
    }

    fun getAccessToken(): String? {
        return accessToken
    }

    /**
     * Returns at once; the result arrives later through HotspotsCallback, and an empty or
     * unsuccessful reply reaches callback.onFailure(null).
     */
    fun getHotspots(callback: ApiCallback<List<Hotspot>?>) {
        val userService = ApiClientFactory.createApiService(settingsProvider.settingsModel!!.wssUrl, 1, refreshTokenListener)
        val headers = buildHeaders(accessToken, jsonContentType)
        val userProfileCall = userService!!.getIndoorHotspots(headers)
        userProfileCall?.enqueue(HotspotsCallback(callback, this))
    }

    fun getMaps(callback: ApiCallback<List<MapJson>?>) {
        val userService = ApiClientFactory.createApiService(settingsProvider.settingsModel!!.wssUrl, 1, refreshTokenListener)
        val headers = buildHeaders(accessToken, jsonContentType)
        val userProfileCall = userService!!.getMaps(headers)
        userProfileCall?.enqueue(MapJsonCallback(callback, this))
    }

    /**
     * Fetches the muted-groups list. An exception thrown while building or enqueueing the call is
     * caught here, and then the callback is not invoked at all.
     */
    fun getStringList(callback: ApiCallback<List<String?>?>) {
        try {
            val apiService = ApiClientFactory
                .createApiService(
                    settingsProvider.settingsModel!!.wssUrl,
                    5,
                    refreshTokenListener
                )
            val headers = buildHeaders(accessToken, jsonContentType)
            val mutedGroupsCall = apiService!!.getMutedGroups(headers)
            mutedGroupsCall?.enqueue(StringListCallback(callback, this))
        } catch (e: Exception) {
        }
    }

    /**
     * fetchGeocode sends no headers, so no token is transmitted even though executeRequest
     * requires one to be set.
     */
    fun getGeocode(
        baseurl: String,
        latitude: Double,
        longitude: Double,
        format: String
    ): ApiResponse<JsonObject> {
        return executeRequest({
            fetchGeocode(
                baseurl,
                this,
                format,
                latitude,
                longitude
            )
        }, true)
    }

    fun getTask(taskId: String): ApiResponse<TaskEntity> {
        return executeRequest({ fetchTask(this, taskId) }, true)
    }

    /**
     * With postAccountLoaded true, a successful reply is also posted on the event bus as an
     * AccountHolder; the timer uses this.
     */
    fun getAccount(postAccountLoaded: Boolean): ApiResponse<Account>{
        return executeRequest({ fetchAccount(this,postAccountLoaded) }, true)
    }

    /**
     * Runs without requiring a token, since none exists before login. The returned token is not
     * stored; the caller must pass it to setAccessToken.
     */
    fun login(
        userName: String,
        userPassword: String,
        tokenEndpointUri: String,
        clientID: String
    ): ApiResponse<AccessTokenResponse> {
        return executeRequest({
            loginWithPassword(
                tokenEndpointUri,
                this,
                userName,
                userPassword,
                clientID
            )
        }, false)
    }

    /**
     * retriesCount goes straight into createApiService for this call only; the other helpers pass
     * fixed values.
     */
    fun postJsonWithRetries(baseUrl: String, json: JSONObject, retriesCount: Int): ApiResponse<JSONObject?> {
        return executeRequest({ postJson(baseUrl, retriesCount, this, json) }, true)
    }
    /**
     * Also runs without requiring a token. A 400 reply marks logs as pending through
     * setSendLogsPending.
     */
    fun refreshToken(
        refreshToken: String?,
        clientId: String?,
        baseUrl: String
    ): ApiResponse<RefershResponse> {
        return executeRequest({
            refreshAccessToken(
                baseUrl,
                this,
                refreshToken,
                clientId
            )
        }, false)
    }
    fun removeListener(listener: TaskListener) {
        listeners.remove(listener)
    }

    /**
     * Sends the JSON to the device-update endpoint; JsonSubmitCallback reports true on any 2xx
     * reply.
     */
    fun submitJson(json: JsonObject, callback: ApiCallback<Boolean?>?) {
        val userService = ApiClientFactory.createApiService(settingsProvider.settingsModel!!.wssUrl, 5, refreshTokenListener)
        val headers = buildHeaders(accessToken, jsonContentType)
        val voidCall = userService!!.updateMyDevice(headers, json)

        voidCall?.enqueue(JsonSubmitCallback(callback, this))
    }

    fun getVersion(appName: String, callback: ApiCallback<VersionModel?>) {
        val userService = ApiClientFactory.createApiService(settingsProvider.settingsModel!!.wssUrl, 1, refreshTokenListener)
        val headers = buildHeaders(accessToken, jsonContentType)
        val res = userService!!.getVersion(headers, appName)
        res?.enqueue(VersionCallback(callback, this))
    }

    /**
     * Blocks until the gateway replies. Only isSucceeded is filled in the result; see postEvents.
     */
    fun sendEvents(eventCollectorDataArray: Array<EventCollectorData>): ApiResponse<Boolean> {
        return executeRequest({ postEvents(this, eventCollectorDataArray) }, true)
    }

    fun setAccessToken(token: String?) {
        accessToken = token
    }

    /**
     * Groups and single users go to different path segments; see setContactMuted.
     */
    fun setMute(contact: Contact, mute: Boolean): ApiResponse<Boolean> {
        return executeRequest({ setContactMuted(mute, this, contact) }, true)
    }

    fun setRefreshTokenListener(refreshTokenListener: AccessTokenRefresher) {
        this.refreshTokenListener = refreshTokenListener
    }

    /**
     * Calling start again while running keeps the existing timer, because startSyncTimer checks
     * for null first.
     */
    @Synchronized
    open fun startSession(accessToken: String?, userId: String?) {
        startSyncTimer()
        this.userId = userId
    }

    @Synchronized
    open fun stopSession() {
        stopSyncTimer()
    }

    /**
     * The event bus calls this on whatever thread posts the ErrorEvent. Each event launches its
     * own IO coroutine that is not tied to any lifecycle.
     */
    @Subscribe
    open fun onEvent(event: ErrorEvent) {
        // Sends the log to the trace server off the calling thread
        CoroutineScope(Dispatchers.IO).launch {
            // traceLog ends up in a blocking executeRequest, which is why it runs on the IO
            // dispatcher and not on the posting thread.
            traceLog(
                event.log,
                context,
                pelbeRenSdk.account,
                settingsProvider.settingsModel
            )
        }

    }

    /**
     * apply writes asynchronously. The flag stays true until code outside this class clears it.
     */
    private fun setSendLogsPending() {
        val sp = context.getSharedPreferences(pelbeRenSdk.sendLogsHelper.preferencesName, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putBoolean(pelbeRenSdk.sendLogsHelper.failedLoginTag, true)
        editor.apply()
    }

    /**
     * Example: wssSyncInterval 30 gives 30000 ms, so the first tick runs 30 s after start and then
     * every 30 s. An interval of 0 makes scheduleAtFixedRate throw IllegalArgumentException.
     * Timer(String) creates a non-daemon thread.
     */
    private fun startSyncTimer() {
        if (syncTimer == null) {
            syncTimer = Timer(RetrofitManager::class.java.simpleName + "-SyncTimer")

            val syncIntervalMs = TimeUnit.SECONDS.toMillis(settingsProvider.settingsModel!!.wssSyncInterval.toLong())

            // The account result is discarded; its only effect is the AccountHolder post on
            // success. Listeners run whether or not the fetch succeeded. An exception escaping run
            // kills the Timer thread, and later ticks stop.
            syncTimer?.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    getAccount(true)
                    fireListeners()
                }
            }, syncIntervalMs, syncIntervalMs)
        }
    }

    /**
     * Runs on the timer thread, so a slow listener delays the next tick.
     */
    private fun fireListeners() {
        for (listener in listeners) {
            listener.execute()
        }
    }

    /**
     * Example: ("abc", jsonContentType) gives Authorization=abc, Content-Type=application/json and
     * X-API-VERSION=v7; (null, null) gives only X-API-VERSION=v7.
     */
    private fun buildHeaders(authorization: String?, contentType: String?): Map<String, String> {
        val headers = HashMap<String, String>()

        if (authorization != null) {
            headers["Authorization"] = authorization
        }
        if (contentType != null) {
            headers[contentTypeHeader] = contentType
        }

        headers[apiVersionHeader] = apiVersion

        return headers
    }

    /**
     * Each call creates and discards its own executor, and the caller blocks on future.get. Any
     * exception from the callable arrives wrapped in an ExecutionException, and an interrupt of
     * the waiting thread arrives as InterruptedException. Both become an ApiResponse with code -1
     * and the exception message.
     */
    private fun <T> executeRequest(callable: Callable<ApiResponse<T>>, requiresAuthorization: Boolean): ApiResponse<T> {
        if (requiresAuthorization && accessToken == null) {
            Logger.error(logger, "executor error: Authorization is null")
            return ApiResponse(null, null, unauthorizedCode, "You are not authorized to perform this action")
        }

        val executor = Executors.newSingleThreadExecutor()
        val future = executor.submit(callable)

        try {
            return future.get()
        } catch (e: Exception) {
            Logger.debug( logger, "executor exception: " + e.message)
            return ApiResponse(null, null, -1, e.message)
        } finally {
            // This runs only after get has returned or thrown. A normally finished task leaves no
            // running work, so awaitTermination returns quickly.
            executor.shutdownNow()
            try {
                executor.awaitTermination(executorTimeoutSeconds, TimeUnit.SECONDS)
            } catch (ignored: InterruptedException) {
            }
        }
    }

    /**
     * Timer.cancel does not interrupt a tick already running; that tick finishes, and no further
     * ticks are scheduled.
     */
    private fun stopSyncTimer() {
        syncTimer?.cancel()
        syncTimer = null
    }

    /**
     * Environment example: a null settings model gives rawUrl "", which lacks the default string,
     * so environment becomes "". A proxyDomain containing the default string keeps the default.
     * Any other value becomes the domain with the fixed proxy suffix removed.
     */
    private fun traceLog(log: String, context: Context, account: Account?, settingsModel: SettingsModel?) {
        try {
            var environment = "examplecarrier"
            var ver = ""
            // An empty id marks traces sent with no loaded account.
            val id = if (account != null) account.userId else ""
            val rawUrl: String = if (settingsModel == null) "" else settingsModel.proxyDomain
            if (!rawUrl.contains("examplecarrier")) {
                environment = rawUrl.replace("-proxy.vendorcloud.example", "")
            }
            try {
                // The version stays "" when the package lookup fails or versionName is null.
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                ver = pInfo.versionName ?: ""
            } catch (ignored: Exception) {
            }
            val json = JSONObject()
            json.put("id", id)
            json.put("time", dateFormat.format(Date()))
            json.put("env", environment)
            json.put("client", "android " + Build.VERSION.RELEASE)
            json.put("version", ver)
            json.put("log", log)

            // Uses the tracer URL from string resources with 3 retries and blocks this IO
            // coroutine. The outer catch absorbs any exception here or below, so a failed trace
            // never reaches onEvent.
            val response = postJsonWithRetries(context.getString(R.string.clientTracerUrl), json, 3)

            if (!response.isSucceeded!!) {
                Logger.info(logger, "trace server failed for trace: $log")
            }
        } catch (ignored: Exception) {
        }

    }

    /**
     * HTTP errors give onFailure(null), so the status code is not passed on; transport errors pass
     * the Throwable. On success the body is the Boolean true.
     */
    private class VoidBooleanCallback(private val callback: ApiCallback<Boolean?>?, private val manager: RetrofitManager) :
        Callback<Void?> {
        override fun onResponse(voidCall: Call<Void?>, response: Response<Void?>) {
            if (!response.isSuccessful) {
                callback?.onFailure(null)
                return
            }

            callback?.onSuccess(manager.wrapResponse(response.isSuccessful, response))
        }

        override fun onFailure(voidCall: Call<Void?>, t: Throwable) {
            callback?.onFailure(t)
        }
    }

    /**
     * A null body counts as failure even on 2xx, but an empty list is delivered as success.
     */
    private class HotspotsCallback(private val callback: ApiCallback<List<Hotspot>?>, private val manager: RetrofitManager) :
        Callback<List<Hotspot>?> {
        override fun onResponse(call: Call<List<Hotspot>?>, response: Response<List<Hotspot>?>) {
            if (!response.isSuccessful || response.body() == null) {
                callback.onFailure(null)
                return
            }

            callback.onSuccess(manager.wrapResponse(response.body(), response))
        }

        override fun onFailure(call: Call<List<Hotspot>?>, t: Throwable) {
            callback.onFailure(t)
        }
    }

    /**
     * Same rule as HotspotsCallback: a 2xx reply without a body is treated as a failure.
     */
    private class MapJsonCallback(private val callback: ApiCallback<List<MapJson>?>, private val manager: RetrofitManager) :
        Callback<List<MapJson>?> {
        override fun onResponse(call: Call<List<MapJson>?>, response: Response<List<MapJson>?>) {
            if (!response.isSuccessful || response.body() == null) {
                callback.onFailure(null)
                return
            }

            callback.onSuccess(manager.wrapResponse(response.body(), response))
        }

        override fun onFailure(call: Call<List<MapJson>?>, t: Throwable) {
            callback.onFailure(t)
        }
    }

    /**
     * The Retrofit type is List<String> while the consumer takes List<String?>?; the body passes
     * through unchanged.
     */
    private class StringListCallback (private val callback: ApiCallback<List<String?>?>, private val manager: RetrofitManager) :
        Callback<List<String>> {
        override fun onResponse(call: Call<List<String>>, response: Response<List<String>>) {
            if (!response.isSuccessful || response.body() == null) {
                callback.onFailure(null)
                return
            }

            callback.onSuccess(manager.wrapResponse(response.body(), response))
        }

        override fun onFailure(call: Call<List<String>>, t: Throwable) {
            callback.onFailure(t)
        }
    }

    /**
     * Same contract as VoidBooleanCallback: onSuccess always receives true, and HTTP errors give
     * onFailure(null).
     */
    private class JsonSubmitCallback(private val callback:  ApiCallback<Boolean?>?, private val manager: RetrofitManager) :
        Callback<Void?> {
        override fun onResponse(voidCall: Call<Void?>, response: Response<Void?>) {
            if (!response.isSuccessful) {
                callback?.onFailure(null)
                return
            }
            callback?.onSuccess(manager.wrapResponse(response.isSuccessful, response))
        }

        override fun onFailure(voidCall: Call<Void?>, t: Throwable) {
            callback?.onFailure(t)
        }

    }

    /**
     * A missing body on 2xx counts as failure, so onSuccess never receives a null VersionModel.
     */
    private class VersionCallback (private val callback: ApiCallback<VersionModel?>, private val manager: RetrofitManager) :
        Callback<VersionModel?> {
        override fun onResponse(voidCall: Call<VersionModel?>, response: Response<VersionModel?>) {
            if (!response.isSuccessful || response.body() == null) {
                callback.onFailure(null)
                return
            }
            callback.onSuccess(manager.wrapResponse(response.body(), response))
        }

        override fun onFailure(voidCall: Call<VersionModel?>, t: Throwable) {
            callback.onFailure(t)
        }
    }

    /**
     * The helpers take the manager as a parameter because companion members have no instance. They
     * can still read its private fields and call buildHeaders.
     */
    companion object {
        /**
         * Form-encoded with no Authorization header; null clientId or refresh token are sent as
         * "". isSucceeded is left unset here. A null service or call leaves code and body null.
         */
        private fun refreshAccessToken(
            baseUrl: String,
            manager: RetrofitManager,
            refreshToken: String?,
            clientId: String?
        ): ApiResponse<RefershResponse> {
            val userService: ApiService? = ApiClientFactory.createApiService(baseUrl, 1, null)
            val headers = manager.buildHeaders(null, manager.formContentType)
            val tokenCall = userService?.refreshToken(headers, "refresh_token", clientId.orEmpty(), refreshToken.orEmpty())
            val response = tokenCall?.execute()

            val refershResponse = ApiResponse<RefershResponse>()
            refershResponse.body = response?.body()
            refershResponse.code = response?.code()

            // errorBody().string() consumes the stream, so it is read once and only for
            // unsuccessful replies.
            val errorBody = response?.errorBody()
            if (errorBody != null && response?.isSuccessful == false) {
                refershResponse.messageError = errorBody.string()
            }

            if (refershResponse.code != null && refershResponse.code == 400)
                manager.setSendLogsPending()

            return refershResponse
        }

        /**
         * The URL comes from the apiGatewayUrl string resource, not from settings. No Content-Type
         * is sent, and messageError stays unset.
         */
        private fun fetchTask(manager: RetrofitManager, taskId: String): ApiResponse<TaskEntity> {
            val apiService = ApiClientFactory
                .createApiService(
                    manager.context.getString(R.string.apiGatewayUrl),
                    1, manager.refreshTokenListener
                )
            val headers = manager.buildHeaders(manager.accessToken, null)
            val call = apiService?.getTask(headers, taskId)
            val response = call?.execute()

            val apiResponse = ApiResponse<TaskEntity>()
            apiResponse.isSucceeded = response?.isSuccessful
            apiResponse.body = response?.body()
            apiResponse.code = response?.code()

            return apiResponse
        }

        /**
         * The Boolean body mirrors isSuccessful. messageError carries the HTTP reason phrase only
         * on failure.
         */
        private fun postContactStatus(manager: RetrofitManager, contactId: String?): ApiResponse<Boolean> {
            val userService = ApiClientFactory.createApiService(manager.settingsProvider!!.settingsModel!!.wssUrl, 1, manager.refreshTokenListener)
            val headers = manager.buildHeaders(manager.accessToken, manager.jsonContentType)
            val apiCall = userService!!.assignContact(headers, contactId.orEmpty())
            val response = apiCall?.execute()
            return ApiResponse(
                response?.isSuccessful, response?.isSuccessful, response?.code(), if (response?.isSuccessful == false) response.message() else null
            )
        }

        /**
         * The AccountHolder post happens on the executor thread, before executeRequest returns.
         */
        private fun fetchAccount(manager: RetrofitManager, isPost: Boolean): ApiResponse<Account> {
            val userService = ApiClientFactory.createApiService(manager.settingsProvider!!.settingsModel!!.wssUrl, 1, manager.refreshTokenListener)
            val headers = manager.buildHeaders(manager.accessToken, manager.jsonContentType)
            val apiCall = userService!!.getMyProfile(headers)
            val response = apiCall?.execute()

            if (response?.isSuccessful == true && isPost) {
                EventBusManager.getDefault().post(AccountHolder(response.body()))
            }

            return ApiResponse(
                response?.isSuccessful,
                response?.body(),
                response?.code(),
                if (response?.isSuccessful == false) response.message() else null
            )
        }

        /**
         * createApiService gets an extra true argument here. execute is called on a non-null call,
         * and only isSucceeded is set; code and body keep their defaults.
         */
        private fun postEvents(manager: RetrofitManager, eventCollectorDataArray: Array<EventCollectorData>): ApiResponse<Boolean> {
            val apiService = ApiClientFactory
                .createApiService(
                    manager.context.getString(R.string.apiGatewayUrl),
                    1, manager.refreshTokenListener, true
                )
            val headers = manager.buildHeaders(manager.accessToken, null)

            val call = apiService!!.postEvents(headers, eventCollectorDataArray)
            val response = call.execute()

            val apiResponse = ApiResponse<Boolean>()
            apiResponse.isSucceeded = response.isSuccessful
            return apiResponse
        }

        private fun postJson(baseUrl: String, retriesCount: Int, manager: RetrofitManager, json: JSONObject): ApiResponse<JSONObject?> {
            // Retrofit needs a base that ends in a slash; the full URL given to the call replaces it.
            val apiService = ApiClientFactory.createApiService("$baseUrl/", retriesCount, manager.refreshTokenListener)
            val headers = manager.buildHeaders(manager.accessToken, manager.jsonContentType)
            // The org.json object is converted to Gson by serialising it and parsing it again.
            // baseUrl is passed as the full request URL.
            val res = apiService!!.postJson(baseUrl, headers, JsonParser.parseString(json.toString()).asJsonObject)
            val response = res?.execute()

            return ApiResponse(
                response?.isSuccessful,
                response?.body(),
                response?.code(),
                if (response?.isSuccessful == false) response.message() else null
            )

        }

        /**
         * The coordinates go through Double.toString: 52.5 becomes "52.5", but 0.0001 becomes
         * "1.0E-4". No headers are sent.
         */
        private fun fetchGeocode(
            baseurl: String,
            manager: RetrofitManager,
            format: String,
            latitude: Double,
            longitude: Double
        ): ApiResponse<JsonObject> {
            val apiService = ApiClientFactory
                .createApiService(baseurl, 1, manager.refreshTokenListener)
            val apiCall = apiService!!.reverseGeocode(format, latitude.toString(), longitude.toString())
            val response = apiCall?.execute()
            return ApiResponse(
                response?.isSuccessful,
                response?.body(),
                response?.code(),
                if (response?.isSuccessful == false) response.message() else null
            )
        }

        /**
         * Password grant with scope "openid offline_access", form-encoded. No Authorization header
         * is sent.
         */
        private fun loginWithPassword(
            tokenEndpointUri: String,
            manager: RetrofitManager,
            userName: String,
            userPassword: String,
            clientID: String
        ): ApiResponse<AccessTokenResponse> {
            val userService: ApiService? = ApiClientFactory.createApiService(tokenEndpointUri, 1, manager.refreshTokenListener)
            val headers = manager.buildHeaders(null, manager.formContentType)
            val tokenCall = userService?.requestToken(
                headers,
                "password",
                userName,
                userPassword,
                clientID,
                "openid offline_access"
            )
            val response = tokenCall?.execute()

            return ApiResponse(
                response?.isSuccessful,
                response?.body(),
                response?.code(),
                if (response?.isSuccessful == false) response.message() else null
            )

        }

        /**
         * A Group goes to the "groups" segment and any other Contact to "users". The body of the
         * result mirrors isSuccessful.
         */
        private fun setContactMuted(mute: Boolean, manager: RetrofitManager, contact: Contact): ApiResponse<Boolean> {
            val mr = SetMuteRequest(mute)
            val apiService = ApiClientFactory
                .createApiService(
                    manager.settingsProvider!!.settingsModel!!.wssUrl,
                    1,
                    manager.refreshTokenListener
                )
            val headers = manager.buildHeaders(manager.accessToken, manager.jsonContentType)
            val c = apiService!!.setMute(headers, if (contact is Group) "groups" else "users", contact.getId(), mr)
            val response = c?.execute()
            return ApiResponse(
                response?.isSuccessful, response?.isSuccessful, response?.code(), if (response?.isSuccessful == false) response.message() else null
            )
        }

        /**
         * Both branches build the same service and headers and differ only in the endpoint called.
         */
        private fun requestFocusMode(
            enable: Boolean,
            manager: RetrofitManager,
            focusModeContactID: String
        ): ApiResponse<Boolean> {
            val apiService: ApiService?
            val apiCall: Call<Void>?
            if (enable) {
                apiService = ApiClientFactory
                    .createApiService(
                        manager.settingsProvider.settingsModel!!.wssUrl,
                        1,
                        manager.refreshTokenListener
                    )
                val headers = manager.buildHeaders(manager.accessToken, manager.jsonContentType)
                apiCall = apiService!!.setFocusMode(headers, focusModeContactID)
            } else {
                apiService = ApiClientFactory
                    .createApiService(
                        manager.settingsProvider.settingsModel!!.wssUrl,
                        1,
                        manager.refreshTokenListener
                    )
                val headers = manager.buildHeaders(manager.accessToken, manager.jsonContentType)
                apiCall = apiService!!.clearFocusMode(headers, focusModeContactID)
            }

            val response: Response<Void>? = apiCall?.execute()
            return ApiResponse(
                response?.isSuccessful,
                response?.isSuccessful,
                response?.code(),
                if (response?.isSuccessful == false) response.message() else null
            )
        }
    }

    /**
     * Example: a 404 reply gives isSucceeded false, code 404 and messageError set to the HTTP
     * reason phrase, while body is whatever the caller passed. The Void callbacks pass
     * isSuccessful, so the body is true on their success path.
     */
    private fun <B> wrapResponse(responseBody: B, response: Response<*>): ApiResponse<B> {
        val apiResponse = ApiResponse<B>()
        apiResponse.isSucceeded = response.isSuccessful
        apiResponse.body = responseBody
        apiResponse.code = response.code()
        apiResponse.messageError = if (response.isSuccessful) null else response.message()
        return apiResponse
    }
}
