/*
 * Bridges JavaScript calls from a web view to native features by mapping each action name onto a
 * handler. `execute` turns the action string into an `NfActions` constant and returns false for
 * unknown names. Each branch does one of three things: it answers the `JsCallbackContext` at once,
 * or it forwards the arguments to listeners registered as `JsPluginRegister` under the same action
 * name, or it hands parsed data to the `directListener` hook. Slow work runs on `JobManager`,
 * coroutines or `GlobalScope`, and the context is answered later from there. State shared between
 * calls is the `locationListener` queue of pending position requests and the companion `busyFlags`
 * set, which allows only one video player across all instances.
 */
package com.belrorix.android.apis.jsbridge.plugins

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.gson.Gson
import com.belrorix.android.apis.R
import com.belrorix.android.apis.controllers.videocontroller.VideoStateStore
import com.belrorix.android.apis.jsbridge.plugins.dataclasses.NFPluginParser
import com.belrorix.android.apis.model.alert_model.AlertModel
import com.belrorix.android.apis.model.alert_model.AlertSoundType
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.mission.IncidentStateActions
import com.belrorix.android.apis.model.mission.Query3CachedFetcher
import com.belrorix.android.apis.model.transport.Downloader
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupDetailsItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupModel
import com.belrorix.android.apis.ui.buildingblocks.videoplayer.VideoPlayerFragment
import com.belrorix.android.apis.ui.screens.navigators.ScreenNames
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.exceptions.CaughtException
import com.belrorix.android.apis.utils.legacy.LegacyUtils
import com.belrorix.android.apis.utils.legacy.VideoJsState
import com.belrorix.android.apis.utils.locale.Localisation
import com.belrorix.android.apis.utils.threading.JMCoroutines
import com.belrorix.android.apis.utils.threading.JobManager
import java.util.Locale
import java.util.concurrent.ConcurrentSkipListSet
import json.JsonArrayWrapper
import json.JsonObjectBuilder
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import storage.AssetsAndIncidentsCountsDB
import webbridge.JsCallbackContext
import webbridge.Plugin

/**
 * A bridge plugin bound to one Activity, which is used for model lookups, view access and the
 * fragment manager.
 */
class NFPlugin(activity: Activity) : Plugin(activity) {

    /**
     * Listeners are looked up under the "JSPlugin" key and cast to `JsPluginRegister`. Forwarded
     * calls pass the incoming action name first, so listeners can tell actions apart by the same
     * string the page sent.
     */
    private val callbackRegister = CallbackRegistry.instance
            .register("JSPlugin", JsPluginRegister::class.java) as JsPluginRegister


    /**
     * Holds the callback contexts of `getCurrentPosition` calls that got no immediate fix. There
     * is one per plugin instance, so every pending request from this plugin waits in the same
     * queue.
     */
    private val locationListener: JsLocationListener = JsLocationListener()

    /**
     * Hook that receives the parsed parameters of some actions directly
     */
    var directListener : (NfActions, NFPluginParser.Data, JsCallbackContext) ->  Unit = {
        _, _, _ -> /* empty */
    }

    /**
     * Returns false only when the action name matches no `NfActions` constant. Otherwise it
     * returns true at once, even when the handler rejects or answers later from another thread.
     */
    override fun execute(action: String, args: JSONArray,
                         callbackContext: JsCallbackContext): Boolean {
        val params = JsonArrayWrapper(args)
        val cmd: NfActions
        try {
            // `valueOf` compares the exact, case-sensitive constant name. "getLocale" is accepted,
            // while "GetLocale" throws and makes `execute` return false.
            cmd = NfActions.valueOf(action)
        } catch (ex: Exception) {
            return false
        }

        // The `when` covers every enum constant without an else branch, so a new `NfActions`
        // constant needs a branch here before the code compiles.
        when (cmd) {
            NfActions.logMessage -> logMessage(params)
            NfActions.closeHostingScreen -> {
                // Listeners are called before the page is told the action succeeded.
                callbackRegister.call(action)
                callbackContext.resolve()
            }
            NfActions.callDispatchCenter -> callbackRegister.call(action)
            NfActions.switchToScreen -> switchToScreen( action, args, callbackContext )
            NfActions.setUserMobility -> {
                // The first argument is forwarded as a Long, falling back to -1 when it is absent.
                callbackRegister.call(action, params.getLongOr(0, -1L))
                callbackContext.resolve()
            }
            NfActions.getInstalledNavApps -> getInstalledNavApps(activity, callbackContext)
            NfActions.launchNavApp -> launchNavApps(activity, callbackContext, params)
            NfActions.setIncidentUserStatus ->
                setIncidentUserStatus(activity, action, callbackContext, params)
            // just fail
            NfActions.callSync -> callbackContext.reject("SYNC?! Somebody uttered a 4 letter word...Sync!")

            NfActions.callGenericNativeMenuItem -> {
                // The menu item identifier is the first argument; an empty string is forwarded
                // when it is missing.
                callbackRegister.call(action, params.getStringOr(0, ""))
                callbackContext.resolve()
            }

            // The parameter is acknowledged without being stored or forwarded.
            NfActions.reportParam -> callbackContext.resolve()

            // The status bar size is always reported as 0.
            NfActions.queryStatusBarSize -> callbackContext.resolve(0)

            // The event goes both to the registry listeners and to `directListener`, and is then
            // resolved here.
            NfActions.reportEvent ->  onReportEvent(action, params, cmd, args, callbackContext)
            NfActions.onEvent -> doesNotServe(cmd, params)

            NfActions.requestCoordinatesAround -> {
                // The first argument is parsed as a `LatLong` and handed only to the hook, which
                // has to answer the context itself. With the default empty hook the page gets no
                // answer.
                directListener(cmd, NFPluginParser.parse1st(args, NFPluginParser.LatLong::class.java),
                    callbackContext)
            }

            // Reads the current video state synchronously and converts it to its JavaScript form.
            NfActions.getVideoStatus ->
                        callbackContext.resolve(VideoJsState.toJsValue(
                                    VideoStateStore.getStore().getState()))

            NfActions.downloadFile -> onDownloadFile(activity, callbackContext, params)
            NfActions.getUserDetails -> getUserDetails(callbackContext)
            NfActions.getCommunicationParams -> getCommunicationParameters(callbackContext)
            NfActions.getLocale -> getLocale(callbackContext)
            NfActions.getCurrentPosition ->
                getCurrentPosition(activity, callbackContext, params)

            NfActions.getOrgConfig -> getOrgConfig(callbackContext, params)
            NfActions.getObjectFormDetailsAndData -> getObjectFormDetailsAndData(callbackContext)
            NfActions.getAssetDataByAssetId -> getAssetDataByAssetId(callbackContext, params)
            NfActions.associateNewIncidentWithAsset -> {
                associateNewIncidentWithAsset(callbackContext, params)
            }

            // Receives the raw array because the incident id is read as text and converted to a
            // number.
            NfActions.getIncidentDataFromApi -> getIncidentDataFromApi(callbackContext, args)
            NfActions.getGeneralConfigItem -> getGeneralConfigItem(callbackContext, params)
            NfActions.playVideo -> playVideo(callbackContext, params)
            NfActions.scanBarcode -> {
                // Like `requestCoordinatesAround`: only the hook sees the parsed barcode formats
                // and must answer the call.
                directListener(cmd, NFPluginParser.parse1st(args, NFPluginParser.BarcodeFormats::class.java),
                    callbackContext)
            }
            NfActions.playSound -> playSound(callbackContext, params)
        }

        // Reached after every handled action, including those whose answer comes later.
        return true
    }

    // ------------------------------------------------------------------------------------------------------

    /**
     * Runs the association on JobManager.
     */
    private fun associateNewIncidentWithAsset(callbackContext: JsCallbackContext, params: JsonArrayWrapper) {
        // Missing arguments become -1, and a negative incident id is rejected below.
        val objectId = params.getLongOr(0, -1L)
        val incidentId = params.getIntOr(1, -1)

        val assetLookupModel = AssetLookupModel.get(activity)
        // Takes the asset currently held in the LiveData; a null value or a different item type
        // fails the check below.
        val nowAssetData = assetLookupModel.itemInterface.assetLiveData.value

        // The shown asset must match and the incident ID must be valid
        if ( nowAssetData !is AssetLookupDetailsItem ||
            nowAssetData.assetId != objectId || incidentId < 0 ) {
            callbackContext.reject( JSONObject() )
            return
        }

        // `JobManager` runs the first lambda in the background and passes the thrown error, or
        // null, to the completion lambda. Failure is signalled by throwing, so the completion
        // rejects with the error message.
        JobManager.submit({
            val retcode = assetLookupModel.itemInterface.associateWithIncidentId(
                incidentId,
                nowAssetData
            )
            // Only a non-null result with `isSuccess` counts as success. A null result is wrapped
            // as a `NullPointerException` inside `CaughtException`.
            if (retcode != null && retcode.isSuccess) return@submit
            throw CaughtException(retcode?.exception ?: NullPointerException())
        },"associateNewIncidentWithAsset",
            {
                // Falls back to "N/A" when the error carries no message.
                if(it!=null) callbackContext.reject(it.message ?: "N/A")
                else callbackContext.resolve()
            })
    }

    private fun getAssetDataByAssetId( callbackContext : JsCallbackContext,
                                       params: JsonArrayWrapper ) {
        // A missing id becomes -1, which cannot match a loaded asset unless one has that id.
        val assetId = params.getLongOr(0, -1L)
        val assetLookupModel = AssetLookupModel.get( activity ).itemInterface
        val assetDetails = assetLookupModel.assetLiveData.value

        // Answers only for the asset currently shown, serialising the whole item with Gson and
        // re-parsing it into a `JSONObject`; any other id gets an empty-object rejection.
        if( assetDetails is AssetLookupDetailsItem && assetDetails.assetId == assetId )
            callbackContext.resolve(JSONObject( Gson().toJson( assetDetails ) ) )
        else callbackContext.reject( JSONObject() )
    }


    // ------------------------------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------------------------------

    private fun onReportEvent(action: String, params: JsonArrayWrapper, cmd: NfActions,
                              args: JSONArray, callbackContext: JsCallbackContext) {
        // Pass on the event data to your plugin listeners
        callbackRegister.call(action, params.getWrapperAt(0))
        // Pass back parsed parameter to the consumer
        directListener(cmd, NFPluginParser.parse1st(args, NFPluginParser.ReportEventData::class.java),
            callbackContext)

        // The call is resolved whether or not the listeners or the hook succeeded.
        callbackContext.resolve()
    }

    /**
     * Reads the screen name from index 0, the incident id from index 1 (only for "responder") and
     * a follow-up action from index 2, defaulting to "".
     */
    class SwitchToScreenArguments( args: JSONArray ) {
        /**
         * Written as a side effect while `toScreen` is initialised. It must stay declared before
         * `toScreen`; otherwise its -1 initialiser would run afterwards and erase the parsed id.
         */
        var incidentId : Long = -1L

        var postAction: String = args.optString(2, "")

        /**
         * Names match regardless of case. For example, "Map" gives `INCIDENTS_MAP`, and
         * ["responder", 42] gives `RESPONDER` with `incidentId` 42. An empty or unknown name gives
         * null.
         */
        val toScreen : ScreenNames? = args.optString(0).run {
            return@run if( isNullOrEmpty() ) null
            else if( this.equals("dashboard", true) ) ScreenNames.DASHBOARD
            else if( this.equals("reporter", true) ) ScreenNames.REPORTER
            else if( this.equals("messages", true) ) ScreenNames.MESSAGES
            else if( this.equals("update", true) ) ScreenNames.UPDATE
            else if( this.equals("incidents", true) ) ScreenNames.INCIDENTS
            else if( this.equals("responder", true) ) {
                incidentId = args.optLong(1,-1L)
                ScreenNames.RESPONDER
            }
            else if( this.equals("map", true) ) ScreenNames.INCIDENTS_MAP
            else null
        }

        /**
         * Valid exactly when the screen name matched one of the known names.
         */
        fun isValid() : Boolean { return(toScreen!=null) }
    }

    /**
     * Listeners receive the parsed arguments object. An unknown name is rejected with "No such
     * screen" and never reaches the listeners.
     */
    fun switchToScreen(action: String, args: JSONArray, callbackContext: JsCallbackContext) {
        val saArgs = SwitchToScreenArguments( args )

        val rval = saArgs.isValid()
        if( rval ) callbackRegister.call(action, saArgs)
        else callbackContext.reject("No such screen")
        if( rval ) callbackContext.resolve()
    }

    // COMMS

    private fun getUserDetails(callbackContext: JsCallbackContext) {
        // Resolves with the details as JSON once they are valid; before that the page gets a
        // rejection.
        val userDetails = ConfigurationStore.getInstance().userDetails

        if ( userDetails.isValid() ) {
            callbackContext.resolve(userDetails.toJson())
        } else {
            callbackContext.reject("NO USER DETAILS YET")
        }
    }


    /**
     * The answer has three parts: a Region object built from the server URI's scheme and authority
     * plus the server name, the default HTTP headers, and the API path from the configuration.
     */
    private fun getCommunicationParameters(callbackContext: JsCallbackContext) {
        val serverData = ConfigurationStore.getInstance().serverDetails

        val uri = serverData.uri ?: return
        val serverName = serverData.serverName

        val config = ConfigurationStore.getInstance()
        // `HashMap(...)` copies the default attributes, so removing Accept-Encoding affects only
        // this answer and leaves `HttpTransceiver.defaultAttributes` as it is.
        val header = HashMap(HttpTransceiver.defaultAttributes)
        header.remove("Accept-Encoding")

        callbackContext.resolve(JsonObjectBuilder()
                .putBuilder("Region", JsonObjectBuilder()
                        .putString("NameKey",serverName, skipNull = true)
                        .putString("SchemeKey", uri.scheme, skipNull = true)
                        .putString("UrlKey", uri.authority, skipNull = true))
                .putMap("Header", header )
                .putString("ApiPath", config.serverUrl, skipNull = true)
                .getJson())
    }

    /**
     * Arguments are the URL and the target file name. The download id returned by `Downloader` is
     * sent back as a string, and any exception turns into "Failed to download".
     */
    private fun onDownloadFile(context: Context, callbackContext: JsCallbackContext,
                               params: JsonArrayWrapper) {
        try {
            val urlString = params.getStringOr(0,"")
            val filename = params.getStringOr(1, "")
            if (!urlString.isEmpty()) {
                val uri = Uri.parse(urlString)
                val id = Downloader.downloadWithService(context, uri, filename)
                callbackContext.resolve(id.toString())
            }
        } catch (e: Exception) {
            callbackContext.reject("Failed to download")
        }
    }

    // ------------------------------------------------------------------------------------------------------


    private fun doesNotServe(cmd: NfActions, params: JsonArrayWrapper) {
    }

    private fun logMessage(params: JsonArrayWrapper) {
        val detailsWrapper = params.getObjectAt(0)
        val tag = detailsWrapper.getString(TAG_KEY)
        val msg = detailsWrapper.getString(MESSG_KEY)

        // NOP.
    }

    /**
     * Combines the app's locale tag and unit system with a DeviceLocale object holding the default
     * JVM locale's country and language.
     */
    private fun getLocale(callbackContext: JsCallbackContext) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(LOCALE, Localisation.localeTag)
            jsonObject.put(UNITSYS, Localisation.unitSystemName)
            val jsonDeviceObject = JSONObject()
                    .put(COUNTRY, Locale.getDefault().country)
                    .put(LANGUAGE, Locale.getDefault().language)

            jsonObject.put(DEVLOCALE, jsonDeviceObject)

        } catch (ex: JSONException) {
            //Filenote just proceed
            ex.printStackTrace()
        }

        // Resolved even after a `JSONException`, in which case the object carries only the keys
        // put before the failure.
        callbackContext.resolve(jsonObject)
    }

    // ------------------------------------------------------------------------------------------------------


    /*
    * JS test page
    *
    * ```
    * NF.setLoadedListener( function(e) {
    * NF.getObjectFormDetailsAndData((ret)=>{ alert(ret) },
    * (ret)=>{alert("ERROR_"+ret)})
    * )
    * ```
    * */
    private fun getObjectFormDetailsAndData( callbackContext : JsCallbackContext ) {
        // Uses the model's cached asset and rejects with "Not ready yet" until one exists.
        val assetLookupModel = AssetLookupModel.get(activity)
        val cached = assetLookupModel.cached
        if( cached == null ) {
            callbackContext.reject("Not ready yet")
            return
        }

        val account = ConfigurationStore.getInstance()
        // A non-positive template id is sent as 0, and ObjectType is always 1. ObjectData carries
        // the locale, server, org, user and user details from the configuration store.
        val builder = JsonObjectBuilder()
            .putBuilder( "ObjectDetails",
                JsonObjectBuilder().setNullSentinel(null)
                    .putNumber("ObjectID", cached.assetId)
                    .putNumber("TemplateId", if(cached.templateId>0) cached.templateId.toInt() else 0 )
                    .putNumber("ObjectType", 1))
            .putBuilder("ObjectData",
                JsonObjectBuilder()
                    .putString( "Locale", Localisation.localeTag, skipNull = true)
                    .putString( "Server",
                        account.serverDetails.uri?.authority , skipNull = true)
                    .putString( "OrgId", account.orgId.toString() , skipNull = true)
                    .putString( "UserId", account.userId.toString() , skipNull = true)
                    .putObject( "UserDetails", account.userDetails.toJson() )

            )
        callbackContext.resolve( builder.getJson() )
        return
    }


    /**
     * A missing org id reads config 0. When no config exists the call resolves with an empty
     * string rather than rejecting.
     */
    private fun getOrgConfig(callbackContext: JsCallbackContext, params: JsonArrayWrapper) {
        val orgId = params.getIntOr(0,0)
        val config = ConfigurationStore.getInstance()
        val orgConfig = config.orgConfigs.get(orgId)
        callbackContext.resolve(orgConfig?:"")
    }

    /**
     * Options come from the first argument object: timeout defaults to 5000 and forceCurrent to
     * true.
     */
    private fun getCurrentPosition(context: Context, callbackContext: JsCallbackContext, params: JsonArrayWrapper) {
        val timeout = params.getWrapperAt(0).getLong("timeout", 5000L)
        val forceCurrent = params.getWrapperAt(0).getBoolean("forceCurrent", true)
        val locationFacade : LocationFacade = LocationFacade
            .get(context).setForceCurrentLocation(forceCurrent)

        JobManager.submit({

            // Blocks this background job for up to the timeout while waiting for a fix.
            val currentLocation = locationFacade.blockingRequestLocation(timeout)
            if ( currentLocation == null )
            {
                // No location yet: the listener answers once a readout arrives
                locationListener.setFacade( locationFacade )
                    .queue(callbackContext)
                // The context is queued before the readout is triggered, so a readout that arrives
                // quickly still finds it waiting.
                locationFacade.triggerLocationReadoutWithoutSending()
                return@submit
            }

            callbackContext.resolve(
                JsLocationListener.locationToJson(
                    currentLocation,
                    locationFacade.isFixedLocation()
                )
            )
        })
    }

    // GENERAL CONFIG

    private fun getGeneralConfigItem(callbackContext: JsCallbackContext, params: JsonArrayWrapper) {
        // When no key is passed, "--NONE--" is looked up instead.
        val key = params.getStringOr(0, "--NONE--")


        // Empty values count as missing
        val value =
            ConfigurationStore.getInstance().generalCfg.get(key)

        // Null and empty values both end in the "Invalid value" rejection.
        val finalValue = value.run{ if( this.isNullOrEmpty() ) null else value }

        if (finalValue != null) {
            callbackContext.resolve(finalValue)
        } else {
            callbackContext.reject("Invalid value")
        }
    }

    /**
     * Gets the incident data directly through Query3CachedFetcher,
     * bypassing its cache when asked to.
     */
    private fun getIncidentDataFromApi( callbackContext : JsCallbackContext, args : JSONArray) {
        // `optString` also yields text for numeric entries, so 42 and "42" both give 42. Text such
        // as "abc" gives null and is rejected.
        val incidentId: Long? = args.optString(0,"").toLongOrNull()
        if (incidentId != null ) {
            // When true, the fetch uses the three-argument `queryRaw` with -1L instead of the
            // two-argument form.
            val ignoreCache : Boolean = args.optBoolean(1,false)
            launchUI {
                // The fetch runs inside `JMCoroutines.withContext`, and the answer is then
                // delivered from the UI coroutine.
                val jsonRetr = JMCoroutines.withContext {
                    if( ignoreCache )
                        Query3CachedFetcher
                            .instance
                            .queryRaw(incidentId, Query3CachedFetcher.SettingType.RESPONDER, -1L)
                    else
                        Query3CachedFetcher
                            .instance
                            .queryRaw(incidentId, Query3CachedFetcher.SettingType.RESPONDER)
                }

                // A null or blank result rejects, using the raw text, or "" for null, as the
                // reason.
                if( jsonRetr.isNullOrBlank() )
                    callbackContext.reject(jsonRetr ?: "")
                else
                    callbackContext.resolve(jsonRetr)
                return@launchUI
            }
        }
        else callbackContext.reject("Incident ID = null")
        return
    }

    private fun setIncidentUserStatus(context: Context, action: String,
                              callbackContext: JsCallbackContext, params: JsonArrayWrapper) {
        // Missing arguments become 0 for both the incident id and the status.
        val incidentId = params.getLongOr(0, 0)
        val status = params.getIntOr(1, 0)
        // `reportStateSync` blocks, so it runs on the Default dispatcher and answers the page from
        // there.
        GlobalScope.launch(Dispatchers.Default) {
            val (success, retcode) = IncidentStateActions.reportStateSync(context, incidentId, status)
            // A null return code means the report was not accepted and is rejected as "Illegal".
            if (retcode == null) {
                callbackContext.reject(JsonObjectBuilder("Reason" to "Illegal")
                    .getJson())
            } else if(success) {
                // On success, listeners are told first, then the local incident count database is
                // updated, and only then is the call resolved.
                callbackRegister.call(action, incidentId, status)

                AssetsAndIncidentsCountsDB(context).updateIncidentStatus(incidentId, status)
                callbackContext.resolve( retcode.dataAsJson )

            } else {
                // Even when the report did not succeed, a return code with `isSuccess` still
                // resolves with its data.
                if(retcode.isSuccess)
                    callbackContext.resolve( retcode.dataAsJson )
                else
                    callbackContext.reject( retcode.dataAsJson )
            }
        }
    }

    /**
     * Entries are added for each installed package checked below, and the "OTHER" entry is always
     * appended last. With neither package installed, the Gson array holds only that entry.
     */
    private fun getInstalledNavApps(context: Context, callbackContext: JsCallbackContext) {
        val appList = mutableListOf<NavApp>()
        with(LegacyUtils) {
            if (isPackageInstalled("com.google.android.apps.maps", context)) {
                appList.add(NavApp("GMAPS", "Google Maps"))
                appList.add(NavApp("GOOGLE_NAVIGATION", "Google Navigation"))
            }
            if (isPackageInstalled("com.waze", context)) {
                appList.add(NavApp("WAZE", "Waze"))
            }
        }
        appList.add(NavApp("OTHER", "Other"))
        val gson = Gson()
        callbackContext.resolve( gson.toJson(appList) )
        return
    }

    /**
     * Arguments are the app name, two coordinates and an address. A missing coordinate defaults to
     * `Double.MAX_VALUE`, which fails the range check and sends the call down the address path.
     */
    private fun launchNavApps(context: Context, callbackContext: JsCallbackContext,
                              params: JsonArrayWrapper) : Boolean {
        val appString = params.getStringOr(0,"")
        if( appString.isEmpty() ) {
            callbackContext.reject("No map app")
            return true
        }

        val app = LegacyUtils.NavigationApp.valueOf(appString)

        val x = params.getDoubleOr( 1,Double.MAX_VALUE )
        val y = params.getDoubleOr( 2,Double.MAX_VALUE )
        val addr = params.getStringOr(3,"")

        val doAddr = addr.isNotEmpty() && PermissionProfileResolver.preferAddressOverCoordinates()
        // Examples: (48.1, 11.5) with no address opens coordinates. The same coordinates with an
        // address, while addresses are preferred, navigate to the address. A missing coordinate
        // with an empty address rejects.
        if( !(abs(x) <= 90.0 && abs(y) <= 180.0 && !doAddr) ) {
            // Navigate to address
            if( addr.isEmpty() ) {
                // Wrong params
                callbackContext.reject("No target coordinates")
                return true
            }

            LegacyUtils.navigateTo(app, addr, context)
            callbackContext.resolve()
        } else // Navigate to coordinates
        {
            LegacyUtils.openNavigation(app, x, y, context)
            callbackContext.resolve()
        }

        return false
    }

    /**
     * The token lives in the companion set, so every plugin instance shares it. `add` returns
     * false while a player is open, and the call then does nothing.
     */
    private fun playVideo(callbackContext: JsCallbackContext, params: JsonArrayWrapper) {
        val uri = params.getStringOr(0, "")
        val busyFlagToken = "VideoPlayer"
        // Only one video player at a time
        if (uri.isNotEmpty() && busyFlags.add(busyFlagToken)) {
            val fragment = VideoPlayerFragment()
            // The observer is attached before the fragment is committed. When the player is
            // destroyed, it resolves the page's call, frees the token and hides the overlay, so
            // the call stays pending while the video plays.
            fragment.lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroyed() {
                    callbackContext.resolve()
                    busyFlags.remove(busyFlagToken)
                    activity.findViewById<View>(R.id.overlayLayout).visibility = View.GONE
                }
            })
            // Arguments, overlay visibility and the fragment transaction are set on the UI thread.
            // Adding to the back stack lets the back key remove the player, which leads to the
            // destroy event above.
            launchUI {
                fragment.arguments = Bundle()
                fragment.arguments?.putString("VideoPath", uri)
                activity.findViewById<View>(R.id.overlayLayout).visibility = View.VISIBLE
                (activity as FragmentActivity).supportFragmentManager.beginTransaction()
                    .add(R.id.overlayLayout, fragment, "FULL_SCREEN_VIDEO")
                    .addToBackStack("FULL_SCREEN_VIDEO")
                    .commit()
            }
        }
    }

    private fun playSound(callbackContext: JsCallbackContext, params: JsonArrayWrapper) {
        // The match ignores case: "error" picks the P1 sound, and anything else, including an
        // empty name, picks the normal one.
        val soundName = params.getStringOr(0, "").uppercase(Locale.getDefault())
        val soundType = if (soundName == "ERROR") AlertSoundType.NEW_MESSAGE_P1 else AlertSoundType.NEW_MESSAGE
        AlertModel.instance.ding(soundType)
        callbackContext.resolve()
    }

    //------------ AUX

    data class NavApp (val appId: String, val appName: String)

    /**
     * Constant names must equal the action strings sent by the page exactly, because `execute`
     * looks them up with `valueOf`.
     */
    enum class NfActions {
        callDispatchCenter,
        closeHostingScreen,
        downloadFile,
        callGenericNativeMenuItem,
        callSync,
        getCommunicationParams,
        getCurrentPosition,
        getInstalledNavApps,
        getLocale,
        getOrgConfig,
        getUserDetails,
        getVideoStatus,
        queryStatusBarSize,
        launchNavApp,
        onEvent,
        reportEvent,
        requestCoordinatesAround,
        reportParam,
        setIncidentUserStatus,
        setUserMobility,
        switchToScreen,
        getObjectFormDetailsAndData,
        associateNewIncidentWithAsset,
        getAssetDataByAssetId,
        getIncidentDataFromApi,
        getGeneralConfigItem,
        playVideo,
        scanBarcode,
        playSound,
        logMessage
    }

    companion object {

        private const val LOG_TAG = "NFPlugin"

        /**
         * A concurrent set shared by all instances, holding tokens of features that may run only
         * once at a time, such as the video player.
         */
        private val busyFlags : ConcurrentSkipListSet<String> = ConcurrentSkipListSet()
    }

}

// ------------------------------------------------------------
private const val LANGUAGE = "Language"
/**
 * JSON keys of the `getLocale` answer; `LANGUAGE` above belongs to the same DeviceLocale object.
 */
private const val UNITSYS = "UnitSystem"
private const val COUNTRY = "Country"
private const val LOCALE = "Locale"
private const val DEVLOCALE = "DeviceLocale"
/**
 * Keys read from the first argument object of `logMessage`.
 */
private const val TAG_KEY = "tag"
private const val MESSG_KEY = "message"
