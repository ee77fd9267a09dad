package start

import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.app.Service
import android.content.ContentProvider
import android.app.Notification
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.SearchView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.VisibleRegion
import com.google.android.gms.dynamic.ObjectWrapper
import androidx.compose.ui.semantics.getOrNull
import com.google.android.gms.security.ProviderInstaller
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileDescriptor
import java.io.PrintWriter
import java.lang.reflect.Proxy
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.time.Duration
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureActivity
import com.journeyapps.barcodescanner.CaptureManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.BeforeClass
import org.xmlpull.v1.XmlPullParser
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.LooperMode
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowListPopupWindow
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import server.Backend
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadow.api.Shadow
import server.signInElsewhere
import server.pushSent
import server.xmppChat
import org.pjsip.pjsua2.PjEngine
import com.belrorix.android.apis.model.configuration.ConfigurationStore

/**
 * The host's part, not a test: Robolectric creates the manifest's application, then this starts
 * the manifest's launcher activity through its launcher intent and follows every activity that
 * is started. Each screen it shows is printed (visible texts and controls, with their ids) and
 * drawn to target/screens/NN-Name.png. Steps act as on a phone, from -Dsteps="..." or, when that
 * is absent, from the file that -Dsteps.file names (one step a line or separated by ';'):
 *   tap <id, text or description> | type <id or hint>=<text> | back | wait <ms> | show | allow | deny (the system's permission prompt)
 *   | location <lat>,<lng> (the phone's position) | clock +<minutes> (the phone's clock moves on) | broadcast <action>
 *   (a system broadcast, e.g. BOOT_COMPLETED) | background | foreground (the app's process leaves the screen and comes back)
 *   | slide <id or text>[=<percent>] (a finger presses it at its middle and slides right, to the screen's edge or to that
 *   share of its width) | widget (taps the app's home-screen widget)
 *   press | release <id or text> (a finger held on a control, then lifted)
 *   chat <user>[@<channel>]=<text> (another seed user's phone sends a chat message, to the user or into the channel) | dialin [<ptt user> [<ms>]] (the far end calls in, and hangs up after ms)
 *   server stop|start (the stand-in and the phone's network go down or come back, as in an outage)
 *   pick <file or name> (the gallery answers the app's request with that image; a name makes a plain one)
 *   push key=value ... (Play services hands that data message to the manifest's messaging service)
 *   tap <title> also taps a posted notification's action, or the notification, of that title
 *   elsewhere <user> (the user signs in on another phone: the server revokes this phone's session)
 *   sms <id or hint> (types the one-time code of the newest SMS the server sent into the field)
 *   draw <id>=<dots> (a finger joins the dots of a 3x3 pattern grid, numbered 1-9 row by row, e.g. draw lockPatternConnectView=1 2 3 6)
 *   scan <text> (the phone's camera reads a code: the code scanner on screen answers with it)
 *   dispatch <incident>=<text> (the dispatcher writes a line into the incident's room of the live chat stand-in)
 *   marker <lat>,<lng> (a finger taps the map's marker printed at that place, then its info window)
 * Services the app starts run, as Android runs them.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="..."
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [StartApp.PlayServicesProvider::class, StartApp.PlayServicesPresent::class,
    StartApp.PlayServicesClient::class, StartApp.PlayServicesLocation::class, StartApp.PlayServicesMaps::class, StartApp.WebViewPage::class])
class StartApp {
    companion object {
        /** As Android's runtime does, an exception that no thread catches is logged as fatal (the host stays up). */
        @JvmStatic @BeforeClass
        fun fatalExceptionsLogged() = Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            println("FATAL EXCEPTION: ${thread.name}"); e.printStackTrace(System.out)
        }

        /** The backend server's stand-in (stubs/server), on this machine's loopback at the port -Dbackend.port sets. */
        lateinit var backend: Backend

        /** The phone's AndroidKeyStore, which Robolectric lacks (the SDK's encrypted preferences keep their key there). */
        @JvmStatic @BeforeClass
        fun keyStoreInstalled() = testsupport.FakeAndroidKeyStore.install()

        @JvmStatic @BeforeClass
        fun backendStarted() {
            backend = Backend().start(System.getProperty("backend.port", "8443").toInt())
            println("Backend stand-in at ${backend.url} (the Server to sign in to)")
            trust(backend.ca.certificate)
        }

        /** The live chat server's stand-in (stubs/livechat), at the port -Dlivechat.port sets; the seed's LiveChatUrl names it. */
        lateinit var liveChat: livechat.LiveChat

        @JvmStatic @BeforeClass
        fun liveChatStarted() {
            liveChat = livechat.LiveChat { backend.state }.start(System.getProperty("livechat.port", "8444").toInt())
            println("Live chat stand-in at ${liveChat.url} (the dispatcher's side of the SOS chat)")
        }

        /** As a phone trusts a CA its user installed: beside the system's CAs, HttpsURLConnection and OkHttp trust [ca]. */
        private fun trust(ca: X509Certificate) {
            val password = "changeit".toCharArray()
            val keys = KeyStore.getInstance("PKCS12").apply {
                File(System.getProperty("java.home"), "lib/security/cacerts").inputStream().use { load(it, password) }
                setCertificateEntry("backend-stand-in", ca)
            }
            val file = File("target/trusted-cas.p12").apply { outputStream().use { keys.store(it, password) } }
            System.setProperty("javax.net.ssl.trustStore", file.absolutePath)
            System.setProperty("javax.net.ssl.trustStorePassword", String(password))
            val trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keys) }.trustManagers
            val factory = SSLContext.getInstance("TLS").apply { init(null, trustManagers, null) }.socketFactory
            HttpsURLConnection.setDefaultSSLSocketFactory(factory)
            // The phone's TLS stack is up before any app runs: under the host, the JDK's TLS classes fail to
            // initialize when the app's threads (Firebase's first) reach them first.
            factory.createSocket().close()
        }
    }

    /** The phone's Play services (the device, not rebuilt): its security provider is up to date. */
    @Implements(className = "com.google.android.gms.security.ProviderInstaller")
    class PlayServicesProvider {
        companion object {
            @JvmStatic @Implementation
            fun installIfNeededAsync(context: Context, listener: ProviderInstaller.ProviderInstallListener) {
                Handler(Looper.getMainLooper()).post { listener.onProviderInstalled() }
            }
        }
    }

    /** The phone's Play services (the device, not rebuilt) are installed and up to date. */
    @Implements(className = "com.google.android.gms.common.GoogleApiAvailability")
    class PlayServicesPresent {
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = 0
    }

    /** The phone's Play services (not rebuilt) connect a client at once. */
    @Implements(GoogleApiClient.Builder::class)
    class PlayServicesClient {
        @RealObject lateinit var builder: GoogleApiClient.Builder
        private val callbacks = ArrayList<GoogleApiClient.ConnectionCallbacks>()

        @Implementation
        fun addConnectionCallbacks(listener: GoogleApiClient.ConnectionCallbacks) = builder.also { callbacks += listener }

        @Implementation
        fun build(): GoogleApiClient = object : GoogleApiClient() {
            var connected = false
            override fun connect() = Handler(Looper.getMainLooper()).post { connected = true; callbacks.toList().forEach { it.onConnected(null) } }.let {}
            override fun blockingConnect() = ConnectionResult.RESULT_SUCCESS.also { connected = true }
            override fun blockingConnect(timeout: Long, unit: TimeUnit) = blockingConnect()
            override fun disconnect() { connected = false }
            override fun reconnect() = connect()
            override fun isConnected() = connected
            override fun isConnecting() = false
            override fun hasConnectedApi(api: Api<*>) = connected
            override fun getConnectionResult(api: Api<*>) = ConnectionResult.RESULT_SUCCESS
            override fun clearDefaultAccountAndReconnect(): PendingResult<Status> = throw UnsupportedOperationException()
            override fun stopAutoManage(activity: FragmentActivity) {}
            override fun registerConnectionCallbacks(listener: ConnectionCallbacks) { callbacks += listener }
            override fun unregisterConnectionCallbacks(listener: ConnectionCallbacks) { callbacks -= listener }
            override fun isConnectionCallbacksRegistered(listener: ConnectionCallbacks) = listener in callbacks
            override fun registerConnectionFailedListener(listener: OnConnectionFailedListener) {}
            override fun unregisterConnectionFailedListener(listener: OnConnectionFailedListener) {}
            override fun isConnectionFailedListenerRegistered(listener: OnConnectionFailedListener) = false
            override fun dump(prefix: String, fd: FileDescriptor, writer: PrintWriter, args: Array<String>) {}
        }
    }

    /** The phone's fused location provider (Play services, not rebuilt): its last fix, and each new fix sent to the requests for updates. */
    @Implements(LocationServices::class)
    class PlayServicesLocation {
        companion object {
            private var fix: Location? = null
            private val requests = LinkedHashMap<PendingIntent, LocationRequest>()

            @JvmStatic @Implementation
            fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
                Proxy.newProxyInstance(FusedLocationProviderClient::class.java.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { proxy, method, args ->
                    when (method.name) {
                        "equals" -> proxy === args[0]
                        "hashCode" -> System.identityHashCode(proxy)
                        "toString" -> "fused location provider"
                        "getLastLocation", "getCurrentLocation" -> Tasks.forResult(fix)
                        "requestLocationUpdates" -> Tasks.forResult(null).also { (args[1] as? PendingIntent)?.let { requests[it] = args[0] as LocationRequest } }
                        "removeLocationUpdates" -> Tasks.forResult(null).also { requests.remove(args[0]) }
                        else -> Tasks.forResult(null)
                    }
                } as FusedLocationProviderClient

            fun deliver(context: Context, location: Location) {
                fix = location
                for ((intent, request) in requests.toList()) {
                    if (request.maxUpdates == 1) requests.remove(intent)
                    intent.send(context, 0, Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(listOf(location))))
                }
            }

            /** The phone's geofencing service: the fences the app adds, each with the side of it the phone is on (that of
             *  its last fix when added, else outside). A fix that takes the phone into or out of a fence whose transitions
             *  ask for it sends the fence's PendingIntent with the crossing, in the extras GeofencingEvent.fromIntent reads. */
            private class Fence(val geofence: Geofence, val intent: PendingIntent, var inside: Boolean)
            private val fences = LinkedHashMap<String, Fence>()

            private fun Geofence.holds(at: Location) =
                FloatArray(1).also { Location.distanceBetween(at.latitude, at.longitude, latitude, longitude, it) }[0] <= radius

            @JvmStatic @Implementation
            fun getGeofencingClient(context: Context): GeofencingClient =
                Proxy.newProxyInstance(GeofencingClient::class.java.classLoader, arrayOf(GeofencingClient::class.java)) { proxy, method, args ->
                    when (method.name) {
                        "equals" -> proxy === args[0]
                        "hashCode" -> System.identityHashCode(proxy)
                        "toString" -> "geofencing client"
                        "addGeofences" -> Tasks.forResult(null).also { synchronized(fences) {
                            (args[0] as GeofencingRequest).geofences.forEach { fences[it.requestId] = Fence(it, args[1] as PendingIntent, fix?.let { at -> it.holds(at) } ?: false) } } }
                        "removeGeofences" -> Tasks.forResult(null).also { synchronized(fences) {
                            (args[0] as? List<*>)?.forEach { fences.remove(it) } ?: fences.values.removeAll { it.intent == args[0] } } }
                        else -> Tasks.forResult(null)
                    }
                } as GeofencingClient

            fun cross(context: Context, location: Location) = synchronized(fences) { fences.values.toList() }.forEach { fence ->
                val inside = fence.geofence.holds(location)
                if (inside == fence.inside) return@forEach
                fence.inside = inside
                val transition = if (inside) Geofence.GEOFENCE_TRANSITION_ENTER else Geofence.GEOFENCE_TRANSITION_EXIT
                if (fence.geofence.transitionTypes and transition == 0) return@forEach
                // Play services hands each triggering fence over as its parcel's bytes.
                val parcel = Parcel.obtain().also { (fence.geofence as Parcelable).writeToParcel(it, 0) }
                val bytes = parcel.marshall().also { parcel.recycle() }
                fence.intent.send(context, 0, Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
                    .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(bytes))
                    .putExtra("com.google.android.location.intent.extra.triggering_location", location))
            }
        }
    }

    /** The phone's Play services draw the maps (not rebuilt): here a blank map, which takes every call and draws nothing but,
     *  as a renderer does after its first layout, settles the camera once for each camera listener the app sets, shows a
     *  region around the camera's target (the whole world before any move), and prints each marker and polygon added. */
    @Implements(SupportMapFragment::class)
    class PlayServicesMaps {
        private var target: LatLng? = null
        /** What the app set on this map for a finger's taps on its markers (the info-window adapter and listener), by setter. */
        val taps = HashMap<String, Any?>()

        companion object {
            /** Each marker shown, by the place printed for it (the latest there), with its map; and the tag the app set on each. */
            val markers = HashMap<String, Pair<com.google.android.gms.internal.maps.zzx, PlayServicesMaps>>()
            private val tags = HashMap<Any, Any?>()
        }

        @Implementation
        fun getMapAsync(callback: OnMapReadyCallback) {
            CameraUpdateFactory.zza(blank(ICameraUpdateFactoryDelegate::class.java))
            BitmapDescriptorFactory.zza(blank(com.google.android.gms.internal.maps.zzi::class.java))
            Handler(Looper.getMainLooper()).post { callback.onMapReady(GoogleMap(blank(IGoogleMapDelegate::class.java))) }
        }

        private fun region() = (target?.let { LatLng(it.latitude - 0.01, it.longitude - 0.01) to LatLng(it.latitude + 0.01, it.longitude + 0.01) }
            ?: (LatLng(-85.0, -180.0) to LatLng(85.0, 179.99))).let { (sw, ne) ->
            VisibleRegion(sw, LatLng(sw.latitude, ne.longitude), LatLng(ne.latitude, sw.longitude), ne, LatLngBounds(sw, ne)) }

        private fun <T> blank(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
            val arg = args?.getOrNull(0)
            when {
                method.name == "equals" -> proxy === arg
                method.name == "hashCode" -> System.identityHashCode(proxy)
                // A camera update to a place carries it, and moving the camera there makes it the target.
                method.name.startsWith("newLatLng") || method.name == "newCameraPosition" -> ObjectWrapper.wrap(arg!!)
                method.name == "moveCamera" || method.name.startsWith("animateCamera") -> (arg as? ObjectWrapper<*>)?.let { ObjectWrapper.unwrap<Any>(it) }
                    .let { place: Any? -> target = place as? LatLng ?: (place as? CameraPosition)?.target ?: target }
                method.name == "setOnCameraMoveListener" || method.name == "setOnCameraIdleListener" ->
                    arg?.let { Handler(Looper.getMainLooper()).post { method.parameterTypes[0].getMethod("zzb").invoke(it) } }.let { null }
                method.name == "getVisibleRegion" -> region()
                method.name == "getCameraPosition" -> CameraPosition(target ?: LatLng(0.0, 0.0), 15f, 0f, 0f)
                method.name == "addMarker" -> (arg as MarkerOptions).run {
                    println("  [map] marker ${position.latitude},${position.longitude} ${listOfNotNull(title, snippet).joinToString(" ")}".trimEnd())
                    blank(com.google.android.gms.internal.maps.zzx::class.java).also { markers["${position.latitude},${position.longitude}"] = it to this@PlayServicesMaps } }
                // A marker keeps the tag the app sets on it (Marker.setTag and getTag call its zzx and zzh).
                method.declaringClass == com.google.android.gms.internal.maps.zzx::class.java && method.name == "zzx" -> { tags[proxy] = arg; null }
                method.declaringClass == com.google.android.gms.internal.maps.zzx::class.java && method.name == "zzh" -> tags[proxy]
                method.name == "setInfoWindowAdapter" || method.name == "setOnInfoWindowClickListener" -> { taps[method.name] = arg; null }
                method.name == "addPolygon" -> println("  [map] polygon ${(arg as PolygonOptions).points.joinToString(" ") { "${it.latitude},${it.longitude}" }}")
                    .let { blank(method.returnType) }
                method.returnType.isInterface -> blank(method.returnType)
                method.returnType.isPrimitive && method.returnType != Void.TYPE -> java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(method.returnType, 1), 0)
                else -> null
            }
        })
    }

    /** The phone's WebView (its engine isn't here, so it runs no script) keeps the page it was last asked to open. */
    @Implements(WebView::class)
    class WebViewPage : ShadowWebView() {
        var page: String? = null

        @Implementation
        override fun loadUrl(url: String) {
            if (!url.startsWith("javascript:")) page = url
            super.loadUrl(url)
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val out = File("target/screens").apply { deleteRecursively(); mkdirs() }
    private var shots = 0
    private var lastDialog: Dialog? = null
    private var lastToast: String? = null
    /** What an app of the phone (gallery, camera) was last asked for a result, and the activities started for one. */
    private var asked: ShadowActivity.IntentForResult? = null
    private val forResult = HashSet<Activity>()
    private var network: Pair<Network?, NetworkInfo?>? = null
    private var answered: ShadowActivity.PermissionsRequest? = null
    private val services = HashMap<String, ServiceController<out Service>>()
    private var moved = 0L

    private val notifications = HashSet<Notification>()

    @Test
    fun run() {
        // The phone's back camera (the code scanner opens it; it sees nothing until a step scans a code).
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        // As the system does when it starts the app's process, the manifest's content providers are created.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA).providers?.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
        }
        // The phone's media player plays each sound the app cues (a short one).
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // The phone's image decoder is up before any app runs: under the host, its native side aborts the process when
        // an app's worker thread (the map's icon loader) is the first to decode an image file.
        File(out, "decoder.png").apply { outputStream().use { Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
            .let { android.graphics.BitmapFactory.decodeFile(it.path); it.delete() }
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("the manifest names no MAIN/LAUNCHER activity")
        // As on a phone: the app's process is named after its package (WorkManager runs work only there), and its
        // network works (Android validated it), as WorkManager's network constraint asks.
        app.applicationInfo.processName = app.packageName
        connectivity.activeNetwork?.let { shadowOf(connectivity).setNetworkCapabilities(it, working()) }
        // The phone keeps the app's log, which its logcat (stubs/bin/logcat) dumps.
        if (ShadowLog.stream == null) ShadowLog.stream = java.io.PrintStream(File("target/logcat.txt").outputStream(), true)
        start(launch)
        show()
        val steps = System.getProperty("steps") ?: System.getProperty("steps.file")?.let { File(it).readText() } ?: ""
        for (step in steps.split(';', '\n').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $step")
            val (verb, arg) = step.split(' ', limit = 2).let { it[0] to it.getOrElse(1) { "" }.trim() }
            when (verb) {
                "tap" -> find(arg)?.let(::tap) ?: tapCompose(arg) ?: notification(arg)?.send() ?: println("  no control '$arg' on screen")
                "type" -> {
                    val (field, text) = arg.split('=', limit = 2).let { it[0].trim() to it.getOrElse(1) { "" } }
                    val view = find(field)
                    // As a user types: into the field that has the focus.
                    (view as? TextView)?.apply { requestFocus(); setText(text) } ?: (view as? SearchView)?.setQuery(text, false)
                        ?: (view as? jp.wasabeef.richeditor.RichEditor)?.setHtml(text) ?: println("  no field '$field' on screen")
                }
                "back" -> lastDialog?.takeIf { it.isShowing }?.dismiss() ?: current()?.onBackPressed()
                "allow", "deny" -> answerPermissions(verb == "allow")
                "location" -> locate(arg.split(',').map { it.trim().toDouble() })
                "clock" -> clock(Duration.ofMinutes(arg.removePrefix("+").trim().toLong()))
                "broadcast" -> app.sendBroadcast(Intent(if ('.' in arg) arg else "android.intent.action.$arg"))
                "background" -> { stack.last().pause().stop(); idle(1000) }
                "foreground" -> stack.last().restart().resume()
                "slide" -> "$arg=".split('=').let { (key, to) -> find(key.trim())?.let { slide(it, to.toFloatOrNull()) } }
                    ?: println("  no control '$arg' on screen")
                "widget" -> tapWidget()
                // A finger held down on a control (the push-to-talk button), and lifted.
                "press", "release" -> find(arg)?.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(),
                    if (verb == "press") MotionEvent.ACTION_DOWN else MotionEvent.ACTION_UP, 1f, 1f, 0)) ?: println("  no control '$arg' on screen")
                "wait" -> idle(arg.toLongOrNull() ?: 1000)
                "show" -> {}
                "server" -> server(arg == "start")
                "pick" -> asked?.takeIf { it.intent.action in setOf(Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT) }?.let { request ->
                    val image = File(arg).takeIf { it.exists() } ?: File("target/$arg.jpg").apply {
                        outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366AA.toInt()) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                    }
                    asked = null
                    shadowOf(current()).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image.absoluteFile)))
                } ?: println("  nothing asks for an image")
                "scan" -> scan(arg)
                "marker" -> tapMarker(arg)
                // The server sends the push: it keeps it in the signed-in user's notifications, and the phone gets it.
                "push" -> arg.split(' ').filter { '=' in it }.associate { it.substringBefore('=') to it.substringAfter('=') }.let { data ->
                    backend.state.pushSent(ConfigurationStore.getInstance().userDetails.userId, data)
                    push(data)
                }
                // Another phone: a seed user sends the signed-in user (or, as user@channel, the channel) a chat message over the XMPP server.
                "chat" -> (arg.split('=', limit = 2) + "").let { (who, text) ->
                    val me = backend.state.find("users", "UserId", ConfigurationStore.getInstance().userDetails.userId)!!["PTTUserName"].asString
                    runCatching { xmppChat(backend.state, who.trim(), me, text) }
                        .onSuccess { it.forEach { m -> println("  [$who's phone got] $m") } }.onFailure { println("  [$who's phone] $it") }
                }
                // The far end (a seed user's PTT name, "dan" if none) calls in over SIP; it hangs up after <ms>, if given.
                "dialin" -> arg.split(' ').let { words ->
                    val call = PjEngine.dialIn("<sip:${words[0].ifEmpty { "dan" }}@localhost>", "X-Ptt-Request: ptt")
                    words.getOrNull(1)?.toLongOrNull()?.let { Handler(Looper.getMainLooper()).postDelayed({ PjEngine.hangUp(call) }, it) }
                }
                // The dispatcher, at the live chat server, writes a line into the incident's room (the SOS screen's chat).
                "dispatch" -> (arg.split('=', limit = 2) + "").let { (incident, text) -> liveChat.dispatch(incident.trim(), text) }
                "elsewhere" -> backend.state.signInElsewhere(arg)
                "sms" -> (find(arg) as? TextView)?.setText(backend.state.rows("otps").last()["Code"].asString)
                "draw" -> arg.split('=', limit = 2).let { (id, dots) ->
                    find(id.trim())?.let { draw(it, dots.trim().split(' ').map { d -> d.toInt() - 1 }) } ?: println("  no control '$id' on screen")
                }
                else -> println("  unknown step (tap, type, back, wait, show, allow, deny, location, clock, broadcast, background, foreground, press, release, chat, dialin, slide, widget, push, scan, marker, server, pick, elsewhere, sms, draw)")
            }
            idle(0)
            show()
        }
    }

    private fun current(): Activity? = stack.lastOrNull()?.get()

    /** The camera reads [text]: the scanner (zxing's CaptureActivity) returns it to its caller as its decoder does, and closes. */
    private fun scan(text: String) {
        val scanner = current() as? CaptureActivity ?: return println("  no code scanner on screen")
        val result = CaptureManager.resultIntent(BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null), null)
        scanner.setResult(Activity.RESULT_OK, result)
        scanner.finish()
        shadowOf(stack[stack.size - 2].get()).receiveResult(scanner.intent, Activity.RESULT_OK, result)
    }

    /** The system's permission prompt, answered as the user chooses: the app hears the result as from the system. */
    private fun answerPermissions(granted: Boolean) {
        val activity = current() ?: return
        val request = shadowOf(activity).lastRequestedPermission?.takeIf { it !== answered } ?: return println("  no permission was asked for")
        answered = request
        val permissions = request.requestedPermissions
        if (granted) shadowOf(app).grantPermissions(*permissions) else shadowOf(app).denyPermissions(*permissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
    }

    /** The phone's position: a GPS fix from the platform's location manager and a fused one from Play services. */
    private fun locate(at: List<Double>) {
        fun fix(provider: String) = Location(provider).apply {
            latitude = at[0]; longitude = at[1]; accuracy = 5f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix(LocationManager.GPS_PROVIDER))
        PlayServicesLocation.deliver(app, fix("fused"))
        PlayServicesLocation.cross(app, fix("fused"))
    }

    /**
     * The phone's clock moves on: the main looper's clock runs ahead, and the alarms it passes go off. The app reads
     * the wall time from this machine's clock, which the host can't move: wall-clock alarms fall due by it plus the moves.
     */
    private fun clock(by: Duration) {
        moved += by.toMillis()
        shadowOf(Looper.getMainLooper()).idleFor(by)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        fun due(alarm: ScheduledAlarm) = alarm.triggerAtTime <=
            if (alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP) System.currentTimeMillis() + moved else SystemClock.elapsedRealtime()
        // Each alarm due by then fires once (one the app sets again from its own clock waits for the next step).
        alarms.scheduledAlarms.filter(::due).sortedBy { it.triggerAtTime }.forEach {
            if (it in alarms.scheduledAlarms) alarms.fireAlarm(it)
            idle(0)
        }
    }

    /** A finger presses [view] at its middle, slides to [percent] of its width (else to the screen's right edge) and lifts. */
    private fun slide(view: View, percent: Float?) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val end = percent?.let { at[0] + view.width * it / 100 } ?: (view.rootView.width - 4f)
        val (x, y) = at[0] + view.width / 2f to at[1] + view.height / 2f
        val start = SystemClock.uptimeMillis()
        fun touch(v: View, i: Int): Boolean {
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 10 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val o = IntArray(2).also { v.getLocationInWindow(it) }
            return v.dispatchTouchEvent(MotionEvent.obtain(start, start + 40L * i, action, x + (end - x) * i / 10 - o[0], y - o[1], 0))
        }
        // The press goes to the view, or to the first of its parents that takes it; the slide follows it there.
        val target = generateSequence(view) { it.parent as? View }.firstOrNull { touch(it, 0) } ?: return
        for (i in 1..10) { idle(50); touch(target, i) }
    }

    /** The launcher adds the app's widget (the manifest's provider, with its first layout) to the home screen; the user taps it. */
    private fun tapWidget() {
        val provider = app.packageManager.queryBroadcastReceivers(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .setPackage(app.packageName), PackageManager.GET_META_DATA).single().activityInfo
        val info = app.resources.getXml(provider.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))
        while (info.next() != XmlPullParser.START_TAG) continue
        val layout = info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0)
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(Class.forName(provider.name).asSubclass(AppWidgetProvider::class.java), layout)
        fun tappable(v: View): View? = v.takeIf { it.hasOnClickListeners() }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { tappable(g.getChildAt(it)) } }
        tappable(widgets.getViewFor(id))?.performClick() ?: println("  the widget has nothing to tap")
    }

    private fun start(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // As Android does, an activity on top that is singleTop (by the manifest or the intent's flag) gets the intent:
        // it pauses, takes it in onNewIntent and resumes; no second one starts.
        if (current()?.takeIf { !it.isFinishing }?.javaClass == cls && (intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 ||
                app.packageManager.getActivityInfo(intent.component!!, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP)) {
            stack.last().pause().newIntent(intent).resume()
            return idle(0)
        }
        // As on a phone, the activity in front has the window focus (an auto-complete drops its list only then).
        current()?.let { stack.last().windowFocusChanged(false).pause().stop() }
        stack.add(Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true))
        idle(0)
    }

    /** Runs what is due on the main looper (and [ms] more of the clock), then follows started or finished activities. */
    private fun idle(ms: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        // Background threads run on the real clock: the main looper's clock moves on beside it.
        for (step in 0 until ms / 50) { Thread.sleep(50); looper.idleFor(Duration.ofMillis(50)) }
        looper.idle()
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: current()?.let { shadowOf(it).nextStartedActivity }
            // The same start with its request code (the instrumentation logs each start in both lists).
            val request = next?.let { shadowOf(app).nextStartedActivityForResult }?.takeIf { it.requestCode >= 0 }
            if (next != null && next.component != null) { start(next); request?.let { forResult += current()!! }; continue }
            if (request != null) asked = request
            // An app of the phone's own (the dialer, ...): what it is asked to do.
            if (next?.data != null) { println("  [phone] ${next.action?.substringAfterLast('.')} ${next.dataString}"); continue }
            val service = shadowOf(app).nextStartedService
            if (service != null) { run(service); continue }
            val top = current()
            if (top != null && top.isFinishing && stack.size > 1) {
                stack.removeAt(stack.size - 1).pause().stop().destroy()
                stack.last().restart().resume().windowFocusChanged(true)
                // As Android does, an activity started for a result hands it to the one that asked.
                if (forResult.remove(top)) shadowOf(current()).receiveResult(top.intent, shadowOf(top).resultCode, shadowOf(top).resultIntent)
                looper.idle()
                continue
            }
            break
        }
    }

    /** As a network outage: the stand-in stops listening and the phone loses its network; then both come back. */
    private fun server(start: Boolean) {
        if (!start) network = connectivity.activeNetwork to connectivity.activeNetworkInfo
        if (start) backend.start() else backend.stop()
        shadowOf(connectivity).setActiveNetworkInfo(if (start) network?.second else null)
        val lost = network?.first ?: return
        for (callback in shadowOf(connectivity).networkCallbacks) {
            if (start) callback.onCapabilitiesChanged(lost, working()) else callback.onLost(lost)
        }
    }

    private val connectivity get() = app.getSystemService(ConnectivityManager::class.java)

    private fun working() = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) }

    /** A started service: created on its first start, each start handed to it; one that stopped itself is destroyed. */
    private fun run(intent: Intent) {
        val name = intent.component?.className ?: return
        val controller = services.getOrPut(name) { Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), intent).create() }
        controller.withIntent(intent).startCommand(0, 1)
        if (shadowOf(controller.get()).isStoppedBySelf) services.remove(name)?.destroy()
    }

    /** As Play services does: the manifest's messaging service, created as the system creates it, gets a data message. */
    private fun push(data: Map<String, String>) {
        val info = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0).single().serviceInfo
        val service = Robolectric.buildService(Class.forName(info.name).asSubclass(FirebaseMessagingService::class.java)).create()
        service.get().onMessageReceived(RemoteMessage.Builder("${app.packageName}@fcm.googleapis.com").setData(data).build())
        service.destroy()
    }

    /** The latest posted notification's action of that title, or the notification of that title, as the shade shows them. */
    private fun notification(title: String): PendingIntent? = shadowOf(app.getSystemService(NotificationManager::class.java))
        .allNotifications.asReversed().firstNotNullOfOrNull { n ->
            n.actions?.firstOrNull { it.title.toString().equals(title, true) }?.actionIntent
                ?: n.contentIntent.takeIf { n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().equals(title, true) }
        }

    private fun show() {
        val activity = current() ?: return println("(no activity)")
        if (activity.isFinishing) return println("== (the app closed: ${activity.javaClass.simpleName} finished)")
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        lastDialog = dialog
        val root = dialog?.window?.decorView ?: activity.window.decorView
        println("== ${activity.javaClass.simpleName}${if (dialog != null) " (dialog)" else ""}")
        print(activity.window.decorView, "  ")
        if (dialog != null) print(dialog.window!!.decorView, "  [dialog] ")
        dropDown()?.let { print(it, "  [list] ") }
        shadowOf(activity).lastRequestedPermission?.takeIf { it !== answered }?.let { println("  [system] Allow the app ${it.requestedPermissions.joinToString { p -> p.substringAfterLast('.') }}? (allow / deny)") }
        ShadowToast.getTextOfLatestToast()?.let { if (it != lastToast) println("  [toast] $it"); lastToast = it }
        for (n in shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications) if (notifications.add(n)) {
            println("  [notification] ${n.extras.getCharSequence(Notification.EXTRA_TITLE)}: ${n.extras.getCharSequence(Notification.EXTRA_TEXT) ?: ""}" +
                (n.actions?.joinToString(", ", " (actions: ", ")") { it.title } ?: ""))
        }
        shot(activity.javaClass.simpleName, root)
    }

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) runCatching { app.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val label = when (view) {
            is EditText -> "field '${view.text}'" + (view.hint?.let { " hint '$it'" } ?: "")
            is CompoundButton -> "check '${view.text}' ${if (view.isChecked) "on" else "off"}"
            is Button -> "button '${view.text}'"
            is TextView -> view.text?.takeIf { it.isNotBlank() }?.let { "text '$it'" }
            is WebView -> Shadow.extract<WebViewPage>(view).page?.let(::page)
            else -> if (view.isClickable && view !is ViewGroup) "control ${view.javaClass.simpleName}" else null
        }
        // A control that a tap on the view reaches (the view or the nearest parent that takes taps) may be disabled.
        val disabled = generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable }?.isEnabled == false
        if (label != null) println(indent + label + (id?.let { "  #$it" } ?: "") + (if (disabled) "  disabled" else ""))
        for (node in composeNodes(view)) node.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text)?.joinToString(" | ")?.let { println(indent + (if (androidx.compose.ui.semantics.SemanticsActions.OnClick in node.config) "control" else "text") + " '$it'" +
            (if (androidx.compose.ui.semantics.SemanticsProperties.Disabled in node.config) "  disabled" else "")) }
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), indent)
    }

    /** A page of the app's own (assets/www) that a WebView opened: the file and its title, or that it is missing. */
    private fun page(url: String): String? {
        val asset = url.takeIf { it.startsWith("file:///android_asset/") }?.substringAfter("file:///android_asset/")?.substringBefore('?') ?: return null
        val title = runCatching { app.assets.open(asset).bufferedReader().readText() }.getOrNull()?.substringAfter("<title>")?.substringBefore("</title>")
        return "web page '$asset' " + (title?.let { "titled '$it'" } ?: "(no such file)")
    }

    /** As a finger does: the tap goes to the nearest view that takes it (a list's row is its item). */
    private fun tap(view: View) {
        var target = view
        while (!target.isClickable) {
            val parent = target.parent as? View ?: break
            if (parent is AdapterView<*>) {
                val row = parent.getPositionForView(target)
                parent.performItemClick(target, row, parent.getItemIdAtPosition(row))
                return
            }
            target = parent
        }
        // As on a phone, a disabled control takes the tap and does nothing.
        if (!target.isEnabled) return println("  disabled")
        target.performClick()
    }

    /** The list a field drops down (an auto-complete's suggestions), in a window of its own. */
    private fun dropDown(): View? = ShadowListPopupWindow.getLatestListPopupWindow()?.takeIf { it.isShowing }?.listView
    /** A Compose screen's nodes, merged as a reader reads them (a tappable row with the texts in it); tapCompose taps the one showing a text. */
    private fun composeNodes(view: View): List<androidx.compose.ui.semantics.SemanticsNode> = (view as? androidx.compose.ui.platform.ViewRootForTest)?.semanticsOwner?.rootSemanticsNode?.let { root ->
        generateSequence(listOf(root)) { level -> level.flatMap { it.children }.takeIf { it.isNotEmpty() } }.flatten().toList()
    }.orEmpty()
    private fun tapCompose(key: String): Unit? = listOfNotNull(lastDialog?.takeIf { it.isShowing }?.window?.decorView, current()?.window?.decorView)
        .flatMap { root -> all(root).flatMap(::composeNodes) }
        .firstOrNull { node -> node.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text).orEmpty().any { it.text.equals(key, true) } && androidx.compose.ui.semantics.SemanticsActions.OnClick in node.config }
        ?.let { if (androidx.compose.ui.semantics.SemanticsProperties.Disabled in it.config) println("  disabled") else it.config[androidx.compose.ui.semantics.SemanticsActions.OnClick].action?.invoke(); Unit }
    private fun all(view: View): List<View> = listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    private fun find(key: String): View? {
        val roots = listOfNotNull(dropDown(), lastDialog?.takeIf { it.isShowing }?.window?.decorView) + drawers() + listOfNotNull(current()?.window?.decorView)
        for (root in roots) {
            val id = app.resources.getIdentifier(key.removePrefix("#"), "id", app.packageName)
            // The first control on screen with that id (rows of a list repeat their ids, some hidden).
            if (id != 0) find(root) { it.id == id }?.let { return it }
            find(root) { v -> v is TextView && (v.text.toString().equals(key, true) || v.hint?.toString().equals(key, true)) }?.let { return it }
        }
        // A control known by its description only (the drawer's toggle), when no text says it.
        for (root in roots) find(root) { it.contentDescription?.toString().equals(key, true) }?.let { return it }
        // A list's row out of sight: the list scrolls it into view, as a finger would.
        for (root in roots) find(root) { it is AdapterView<*> && scrollTo(it, key) }?.let { return find(key) }
        return null
    }

    /** The screen's drawers on show (a DrawerLayout's children with a gravity): they lie over what they cover, which a finger reaches only past them. */
    private fun drawers(): List<View> = current()?.window?.decorView?.let(::all).orEmpty().filterIsInstance<DrawerLayout>().flatMap { layout ->
        (0 until layout.childCount).map(layout::getChildAt).filter { (it.layoutParams as DrawerLayout.LayoutParams).gravity != Gravity.NO_GRAVITY && layout.isDrawerVisible(it) }
    }

    /** A finger taps the marker printed at [place]: the map opens its info window (the app's adapter makes it, else none), and the finger taps that. */
    private fun tapMarker(place: String) {
        val (marker, map) = PlayServicesMaps.markers[place.replace(" ", "")] ?: return println("  no marker at '$place' on the map")
        (map.taps["setInfoWindowAdapter"] as? com.google.android.gms.maps.internal.zzi)?.let { adapter ->
            // getInfoWindow (zzc), else getInfoContents (zzb) in the default frame.
            ObjectWrapper.unwrap<View>(adapter.zzc(marker)) ?: ObjectWrapper.unwrap<View>(adapter.zzb(marker))
        }?.let { print(it, "  [info window] ") }
        (map.taps["setOnInfoWindowClickListener"] as? com.google.android.gms.maps.internal.zzad)?.zzb(marker) ?: println("  the map takes no tap on an info window")
    }

    private fun scrollTo(list: AdapterView<*>, key: String): Boolean {
        fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())
        val row = (0 until list.count).firstOrNull { i -> texts(list.adapter.getView(i, null, list)).any { it.equals(key, true) } } ?: return false
        if (row >= list.firstVisiblePosition && row <= list.lastVisiblePosition) return false
        list.setSelection(row)
        shadowOf(Looper.getMainLooper()).idle()
        return true
    }

    /** A finger joins the dots of a 3x3 grid drawn as a square at the view's top left (cells a third of its shorter side). */
    private fun draw(view: View, dots: List<Int>) {
        val cell = minOf(view.width - view.paddingLeft - view.paddingRight, view.height - view.paddingTop - view.paddingBottom) / 3f
        val points = dots.map { view.paddingLeft + cell * (it % 3 + 0.5f) to view.paddingTop + cell * (it / 3 + 0.5f) } + listOf(null)
        val start = SystemClock.uptimeMillis()
        points.forEachIndexed { i, point ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (point == null) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            val (x, y) = point ?: points[i - 1]!!
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50L * i, action, x, y, 0))
        }
    }

    private fun find(view: View, match: (View) -> Boolean): View? {
        if (!view.isShown) return null
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun shot(name: String, root: View) {
        if (root.width <= 0 || root.height <= 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(out, "%02d-%s.png".format(++shots, name))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  (screen drawn to ${file.path})")
    }
}
