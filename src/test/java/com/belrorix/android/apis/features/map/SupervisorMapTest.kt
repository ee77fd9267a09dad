/*
 * Tests the supervisor map against a MockWebServer. The view model of SupervisorMapFragment builds
 * the region query from a projection and turns the GeoJSON reply, gzip-compressed when the request
 * accepts it, into NEW markers. EsriMapHostFragment draws a point of interest on a map supplied by
 * the MapViewMap shadow, and the user's choice to stop locking a marker survives a pause and
 * resume. tearDown resets the server, Koin, the WorkManager singleton and the event buses, so each
 * test starts without them.
 */
package com.belrorix.android.apis.features.map

import android.Manifest
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.work.impl.WorkManagerImpl
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.map.model.Diff
import com.belrorix.android.apis.features.map.model.NProjection
import com.belrorix.android.apis.features.map.model.PolygonProperties
import com.belrorix.android.apis.features.map.repo.SupervisorMapRepo
import com.belrorix.android.apis.features.map.util.combineToFullAddress
import com.belrorix.android.apis.model.dashboard.DashboardTasksModel
import com.belrorix.android.apis.model.dashboard.data_structs.PoiDescriptor
import com.belrorix.android.apis.ui.screens.EsriMapHostFragment
import com.belrorix.android.apis.utils.resource.Resource
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import com.belrorix.android.apis.features.map.model.MarkerData
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import json.JsonParser
import java.io.File
import java.lang.reflect.Proxy
import org.json.JSONObject
import okio.Buffer
import okio.GzipSink
import okio.buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowViewGroup
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.LooperMode
import testsupport.clearEventBuses
import testsupport.clearSingleton
import testsupport.signIn
import testsupport.waitFor

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class SupervisorMapTest {
    /**
     * One server per test instance, and each test sets its dispatcher before start.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        stopKoin()
        clearSingleton(WorkManagerImpl::class.java, "sDefaultInstance")
        clearEventBuses()
    }

    /** Answers the map query with one incident, compressed when the request accepts gzip, as a web server does. */
    private val mapServer = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            // One Point feature: incident 12 titled Fire, with coordinates in GeoJSON order,
            // longitude 34.8 then latitude 32.1.
            val json = """{"type":"FeatureCollection","features":[{"type":"Feature",
                "style":{"iconUrl":"http://127.0.0.1:9/fire.png"},
                "properties":{"class":{"ItemType":"incident","id":12},"title":"Fire","Accuracy":8.5},
                "geometry":{"type":"Point","coordinates":[34.8,32.1]}}]}"""
            // Without gzip in Accept-Encoding the JSON goes out as is; otherwise it is compressed
            // into a Buffer and marked with Content-Encoding so the client unzips it.
            if (request.getHeader("Accept-Encoding")?.contains("gzip") != true) return MockResponse().setBody(json)
            val body = Buffer()
            // use closes the sink, which writes the gzip trailer; without it the body would be cut
            // short.
            GzipSink(body).buffer().use { it.writeUtf8(json) }
            return MockResponse().setBody(body).addHeader("Content-Encoding", "gzip")
        }
    }

    @Test
    fun theMapScreenAsksTheServerForItsRegionAndItsViewModelGetsTheMarkers() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        server.dispatcher = mapServer
        server.start()
        // signIn points the app at this server, so the view model's request lands here.
        signIn(app, "http://${server.hostName}:${server.port}")

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = SupervisorMapFragment()
        // commitNow runs the fragment's creation at once, so its view is ready to check.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // With a location permission the map and its controls show, not the permission panel.
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.supervisorMapPermissionsInclude).visibility)

        // The projection's corners, north-east 32.2, 34.9 and south-west 32.0, 34.7, appear in the
        // query below in that order.
        runBlocking { fragment.viewModel.getMarkers(NProjection(32.2, 34.9, 32.0, 34.7)) }
        // Idles the paused main looper so pending LiveData updates reach value.
        shadowOf(Looper.getMainLooper()).idle()

        val request = server.takeRequest()
        assertEquals("/api/en-us/incident/GetSupervisorMap2/json/3/3?userid=7" +
            "&northEastCornerLat=32.2&northEastCornerLong=34.9&southWestCornerLat=32.0&southWestCornerLong=34.7" +
            "&ShowIncidents=true&ShowResponder=true&ShowUsers=true&ShowUnits=true&ShowAssets=true&ShowPois=true",
            request.path)
        assertEquals(listOf("Bearer tok"), request.headers.values("Authorization"))
        val markers = fragment.viewModel.supervisorMapLiveData.value!!
        assertEquals(Resource.Status.SUCCESS, markers.status)
        val marker = markers.data.single()
        // A marker seen for the first time comes out as Diff.NEW.
        assertEquals(Diff.NEW, marker.diff)
        assertEquals("Fire", marker.markerData.properties?.title)
        assertEquals(listOf(34.8, 32.1), marker.markerData.markerGeometry?.coordinates)
    }

    /** The phone's Play services hand a MapView its map (not rebuilt): here a blank one that keeps where each marker is added. */
    @Implements(MapView::class)
    class MapViewMap : ShadowViewGroup() {
        companion object {
            /**
             * Shared by every MapViewMap instance and never cleared, so it collects markers across
             * all maps in the run.
             */
            val markers = ArrayList<LatLng>()
        }

        @Implementation
        fun getMapAsync(callback: OnMapReadyCallback) {
            // Gives zza a blank zzi proxy, whose calls are answered by the rules in blank.
            BitmapDescriptorFactory.zza(blank(com.google.android.gms.internal.maps.zzi::class.java))
            android.os.Handler(Looper.getMainLooper()).post { callback.onMapReady(GoogleMap(blank(IGoogleMapDelegate::class.java))) }
        }

        /**
         * Makes a proxy of any interface: addMarker records the marker's position, interface
         * returns become blank proxies in turn, primitive returns get their zero value, and
         * anything else, void included, is null.
         */
        private fun <T> blank(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            when {
                method.name == "addMarker" -> markers.add((args[0] as MarkerOptions).position).let { blank(method.returnType) }
                method.returnType.isInterface -> blank(method.returnType)
                // A new one-element array of a primitive type holds its zero, which is read back
                // boxed, such as 0 or false.
                method.returnType.isPrimitive && method.returnType != Void.TYPE -> java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(method.returnType, 1), 0)
                else -> null
            }
        })
    }

    @Test
    @Config(shadows = [MapViewMap::class])
    fun theHostMapDrawsAPointOfInterestWithItsIcon() {
        // Every request gets the app's own ic_unit.png, so the icon download succeeds whatever its
        // path.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setBody(Buffer().write(File("src/main/res/drawable/ic_unit.png").readBytes()))
        }
        server.start()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, EsriMapHostFragment()).commitNow()
        // Lets the posted onMapReady run so the host has its map before any POI arrives.
        shadowOf(Looper.getMainLooper()).idle()

        val hydrant = PoiDescriptor().fromJson(JsonParser(JSONObject()
            .put("IconURL", server.url("/icons/hydrant.png").toString()).put("Latitude", 32.1).put("Longitude", 34.8)))
        DashboardTasksModel.getInstance().setPois(listOf(hydrant)).commitMap(activity)
        // Polls until a marker is added, since drawing waits on the icon download.
        waitFor { MapViewMap.markers.isNotEmpty() }
        // LatLng takes latitude first, matching the POI's Latitude and Longitude.
        assertEquals(listOf(LatLng(32.1, 34.8)), MapViewMap.markers)
    }

    @Test
    fun aMarkerLockTheUserTurnsOffStaysOffWhenTheScreenComesBack() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The lock on a marker kept from an earlier visit to the map.
        get<SupervisorMapRepo>(SupervisorMapRepo::class.java).lockRepo.lockedMarker = Gson().fromJson(
            """{"type":"Feature","style":{"iconUrl":""},"properties":{"class":{"ItemType":"user","id":5},"title":"Dana"},
               "geometry":{"type":"Point","coordinates":[34.8,32.1]}}""", MarkerData::class.java)
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val fragment = SupervisorMapFragment()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertTrue(fragment.viewModel.lockSelectedMarker)

        fragment.requireView().findViewById<SwitchCompat>(R.id.lockMapSettingSwitchCompat).isChecked = false
        // Takes the activity through pause, stop, start and resume, as leaving the screen and
        // coming back does, without recreating the fragment.
        controller.pause().stop().start().resume()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(fragment.viewModel.lockSelectedMarker)
        // Turning the lock off also drops the selected marker.
        assertNull(fragment.viewModel.getSelectedMarker())
    }

    @Test
    fun aPolygonTheServerSendsWithoutAFillColourIsFilledHalfBlack() {
        // A null fill colour gives alpha 0x7F with black RGB.
        assertEquals(0x7F000000, PolygonProperties(null, "Zone", null, null).getFillArgb())
    }

    @Test
    fun aMarkersAddressReadsAsStreetAndHouseThenNeighborhoodThenCity() {
        val marker = Gson().fromJson("""{"style":{"iconUrl":""},"properties":{"title":"Fire",
            "addressDetails":{"street":"Main St","house":"5","neighborhood":"Old Town","city":"Haifa"}}}""", MarkerData::class.java)
        // Street and house join with a space, and the groups join with a comma and a space.
        assertEquals("Main St 5, Old Town, Haifa", combineToFullAddress(marker))
    }
}
