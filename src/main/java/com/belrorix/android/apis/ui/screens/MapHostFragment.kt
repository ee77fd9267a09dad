/*
 * Hosts a Google map in a child SupportMapFragment with gestures turned off, centres it on the
 * device location and draws icon markers for users, points of interest and incidents in the
 * visible region. setupMap creates or restores the child map, and onMapReady stores it, starts
 * centring and, when a location permission is granted, feeds the my-location layer through
 * FacadeLocationSource from LocationFacade. Each camera move is followed by a 500 ms delay before
 * the projection is read, and its visible-region corners go to MapDataFetcher. Results return
 * through MapDataListener, registered with DashboardTasksModel, which clears the map and redraws
 * markers on the main thread. The map, projection, tileCache and locationListener fields are
 * shared by all of these paths.
 */
package com.belrorix.android.apis.ui.screens

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.image.ImageLoader
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.LocationSource
import com.google.android.gms.maps.LocationSource.OnLocationChangedListener
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.dashboard.DashboardTasksModel
import com.belrorix.android.apis.model.dashboard.MapDataFetcher
import com.belrorix.android.apis.model.dashboard.data_structs.IncidentDescriptor
import com.belrorix.android.apis.model.dashboard.data_structs.PoiDescriptor
import com.belrorix.android.apis.model.dashboard.data_structs.TaskDescriptor
import com.belrorix.android.apis.model.dashboard.data_structs.UsersDescriptor
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.location.OnLocationListener
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.threading.JobManager
import java.util.ArrayList
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ui.units.DensityConverter

class MapHostFragment : CustomArgsFragment(), KoinComponent {

    companion object {
        /**
         * Called from the getMapAsync callback with the fragment passed in explicitly; nothing is
         * set up if the activity is gone or finishing, and the map field is assigned first so
         * later marker and clear calls have a map to use.
         */
        private fun onMapReady(
            activity: FragmentActivity?,
            fragment: MapHostFragment,
            googleMap: GoogleMap) {
            if (null != activity && !activity.isFinishing) {
                fragment.map = googleMap
                with(googleMap) {
                    // With every gesture and the zoom controls off, the camera moves only through
                    // moveCamera calls in this class.
                    uiSettings.isScrollGesturesEnabled = false
                    uiSettings.isRotateGesturesEnabled = false
                    uiSettings.isTiltGesturesEnabled = false
                    uiSettings.isZoomGesturesEnabled = false
                    uiSettings.isZoomControlsEnabled = false
                }

                // region Get current location
                val facade = LocationFacade.get(activity)
                // Asynchronous: the camera moves only once a one-off readout (up to 5000 ms)
                // returns a non-null location.
                fragment.moveMapCameraToCentre(activity, googleMap)
                // endregion

                // region Location source, only with a location permission
                val context = activity.applicationContext

                // Either fine or coarse permission is enough; with neither, no location source or
                // button handler is installed and the camera is only centred by the call above.
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) ==
                    PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    googleMap.isMyLocationEnabled = true
                    val source: LocationSource = fragment.FacadeLocationSource(
                        fragment,
                        googleMap,
                        facade,
                        context
                    )
                    // The map calls activate and deactivate on this source, which registers and
                    // unregisters the facade listener.
                    googleMap.setLocationSource(source)
                    googleMap.isMyLocationEnabled = true
                    googleMap.setOnMyLocationButtonClickListener {
                        val location = facade.bestLocation()
                        if (null != location) {
                            googleMap.moveCamera(
                                CameraUpdateFactory.newLatLngZoom(
                                    LatLng(location.latitude, location.longitude),
                                    15F
                                )
                            )
                            // The projection is read 500 ms after the camera move, and unlike
                            // onProjectionReady this path always fetches data.
                            launchUI {
                                delay(500L)
                                fragment.projection = googleMap.projection
                                fragment.refreshProjection()
                            }
                        } else {
                            // When no location was found, data is fetched for the previously
                            // stored projection.
                            fragment.refreshProjection()
                        }
                        // Returning true consumes the click, so the map does not also apply its
                        // own my-location camera move.
                        return@setOnMyLocationButtonClickListener true
                    }
                }
                // endregion
            }
        }
    }

    /**
     * The location may be null when the readout produced none; receivers here ignore null.
     */
    interface LocationCallback {
        fun onLocation(location: Location?)
    }

    /**
     * Forwards each facade location update to the map's my-location layer and then starts another
     * one-off readout to recentre the camera.
     */
    inner class MapLocationListener(
        private val map: GoogleMap,
        private val locationChangedListener: OnLocationChangedListener) : OnLocationListener {
        override fun onLocation(location: Location) {
            // Updates arriving after the fragment is detached are dropped.
            val context = activity ?: return
            JobManager.runMain {
                locationChangedListener.onLocationChanged(location)
                moveMapCameraToCentre(context, map)
            }
        }

        override fun onLocationReported(location: Location) {}
    }

    /**
     * Set in setupMap; addIconMarker draws nothing while it is null.
     */
    private var tileCache: ImageLoader? = null
    private var map: com.google.android.gms.maps.GoogleMap? = null
    /**
     * Null until the first delayed centring; onProjectionReady uses that null to fetch data only
     * once.
     */
    private var projection: Projection? = null
    /**
     * Kept so deactivate can unregister the same instance that activate registered.
     */
    private var locationListener: MapLocationListener? = null
    private var dataListener: MapDataListener? = null
    private val mapDataFetcher: MapDataFetcher by inject()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val hostView = inflater.inflate(R.layout.map_container_fragment, container, false)
        dataListener = MapDataListener()
        // Registered before the map exists; updates that arrive before onMapReady are dropped by
        // the null check in updateMarkers.
        DashboardTasksModel.getInstance().setOnTasksListener(dataListener!!)
        // A null saved state means a fresh start, which adds a new child map; otherwise the
        // restored child is looked up by tag.
        setupMap(hostView, null == savedInstanceState)
        return hostView
    }

    private fun addIconMarker(
        markerIconUrl: String?,
        latitude: Double,
        longitude: Double
    ) {
        val activity = activity ?: return
        val cache = tileCache ?: return
        // Coordinates with |latitude| ≥ 180 or |longitude| ≥ 360 get no marker, e.g. a descriptor
        // at (0, 400) is skipped.
        if (abs(latitude) < 180.0 && abs(longitude) < 360.0) {
            cache.loadAsync(markerIconUrl, object : ImageLoader.BitmapCallback {
                override fun onBitmapReady(uri: String, bitmap: Bitmap?) {
                    val baseMarker = MarkerOptions().position(LatLng(latitude, longitude))
                    // A failed load (null bitmap) adds no marker for that item.
                    bitmap?.apply {
                        val markerEdgeSizePx =
                            DensityConverter.convertDpToPx(activity, 25)
                        // Width becomes the 25 dp edge and height keeps the aspect ratio with
                        // integer division: for a 100×60 bitmap and a 50 px edge, height is
                        // 60*50/100 = 30 px.
                        val resizedBitmap = Bitmap.createScaledBitmap(
                            bitmap,
                            markerEdgeSizePx,
                            height * markerEdgeSizePx / width,
                            false
                        )
                        baseMarker.icon(BitmapDescriptorFactory.fromBitmap(resizedBitmap))
                        // Markers appear in the order their icons finish loading, not in list
                        // order.
                        map!!.addMarker(baseMarker)
                    }
                }
            })
        }
    }

    /**
     * The readout blocks for up to 5000 ms, so it runs on IO; both coroutines belong to
     * lifecycleScope and stop with the fragment's lifecycle.
     */
    private fun requestLocation(context: Context?, callback: LocationCallback) {
        if (context == null) return
        lifecycleScope.launch(Dispatchers.IO) {
            val location = LocationFacade.get(context).triggerLocationReadoutWithoutSending()
                .blockingRequestLocation(5000L)

            // The callback is switched to the main thread because receivers move the camera or
            // update the map.
            lifecycleScope.launch(Dispatchers.Main) {
                callback.onLocation(location)
            }
        }
    }

    private fun clearMap() {
        map?.clear()
    }

    private fun fetchMapData(
        context: Context?,
        projection: Projection?
    ) {
        if (context == null) return
        // Data is fetched only if the permission profile allows map projection or, failing that,
        // the device is in panic; otherwise the existing markers stay as they are.
        if (!PermissionProfileResolver().allowedToUseMapProjection()) // get user dash perms
        {
            // get perms from panic model
            val panicModel = PanicModel.getInstance(context)!!
            if (!panicModel.isInPanic()) {
                return
            }
        }
        // Sends the far-right corner first, then the near-left corner, of the visible region.
        val visibleRegion = projection!!.visibleRegion
        mapDataFetcher.fetchMapData(
            visibleRegion.farRight.latitude, visibleRegion.farRight.longitude,
            visibleRegion.nearLeft.latitude, visibleRegion.nearLeft.longitude
        )
    }

    private inner class MapDataListener : DashboardTasksModel.OnDataReadyListener {
        private fun updateMarkers(
            fragment: MapHostFragment,
            users: ArrayList<UsersDescriptor>?,
            pois: ArrayList<PoiDescriptor>,
            incidents: ArrayList<IncidentDescriptor>?
        ) {
                if (null == fragment.map) return
                // All markers are removed before redrawing, so nothing from the previous region
                // remains; users and incidents may be null and are then skipped.
                fragment.clearMap()
                if (null != users) for (aU in users) {
                    fragment.addIconMarker(
                        aU.getIconUrl(), aU.getLatitude(), aU.getLongitude()
                    )
                }
                for (aP in pois) {
                    fragment.addIconMarker(
                        aP.getIconUrl(),
                        aP.getLatitude(),
                        aP.getLongitude()
                    )
                }
                if (null != incidents) for (anI in incidents) {
                    fragment.addIconMarker(
                        anI.getIncidentKindUrl(),
                        anI.getLatitude(), anI.getLongitude()
                    )
                }

        }

        override fun onMapChange(
            incidents: ArrayList<IncidentDescriptor>?,
            users: ArrayList<UsersDescriptor>?,
            pois: ArrayList<PoiDescriptor>
        ) {
            // Note the argument order differs from onMapChange; marker work is posted to the main
            // thread because it touches the map.
            JobManager.runMain { updateMarkers(this@MapHostFragment, users, pois, incidents) }
        }

        /**
         * Task changes are ignored here.
         */
        override fun onTasksChange(tasks: ArrayList<TaskDescriptor>) {}
    }

    /**
     * A null location leaves the camera unchanged and no projection is taken.
     */
    private fun moveMapCameraToCentre(context: Context?, map: GoogleMap) {
        requestLocation(context, object : LocationCallback {
            override fun onLocation(location: Location?) {
                location?.apply {
                    val mapCentre = LatLng(
                        (latitude),
                        longitude
                    )
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapCentre, 15f))
                    // Waits 500 ms after the move, then continues only if the fragment is still
                    // attached.
                    launchUI {
                        delay(500L)
                        val activity = this@MapHostFragment.activity ?: return@launchUI
                        onProjectionReady(map, activity)
                    }
                }
            }
        })
    }

    private fun onProjectionReady(
        map: GoogleMap, activity: Activity
    ) {
        // First call: projection is null, so data is fetched; each later centring only replaces
        // the stored projection, and new data then comes through refreshProjection from the
        // my-location button.
        val shouldShow = projection == null
        projection = map.projection
        if (shouldShow) fetchMapData(activity, projection)
    }

    /**
     * Does nothing while detached or before any projection has been stored.
     */
    private fun refreshProjection() {
        val activity = activity ?: return
        projection?.let { fetchMapData(activity, it) }
    }

    private inner class FacadeLocationSource(
        private val fragment: MapHostFragment,
        private val map: GoogleMap,
        private val facade: LocationFacade,
        private val context: Context
    ) : LocationSource {

        /**
         * Pushes a one-off readout to the map's layer, dropping null.
         */
        private inner class LocationForwarder(private val listener: OnLocationChangedListener) :
            LocationCallback {
            override fun onLocation(location: Location?) {
                if (location != null) listener.onLocationChanged(location)
            }
        }

        /**
         * Stores the listener on the fragment so deactivate can unregister it, and also requests
         * one immediate readout so the layer need not wait for the first update.
         */
        override fun activate(onLocationChangedListener: OnLocationChangedListener) {
          fragment.locationListener =
                fragment.MapLocationListener(map, onLocationChangedListener)
            facade.registerForLocationUpdates(fragment.locationListener)
            // one-off location readout in addition to the registered updates
            fragment.requestLocation(
                context,
                LocationForwarder(onLocationChangedListener)
            )
        }

        /**
         * Unregisters through the static facade call and clears the field.
         */
        override fun deactivate() {
            LocationFacade.unregisterForLocationUpdates(fragment.locationListener)
            fragment.locationListener = null
        }
    }

    private fun setupMap(view: View, isFresh: Boolean) {
        val context = view.context;
        // A new loader is created on every view creation, replacing any earlier one.
        tileCache = ImageLoader(context, 524288)
        var map: SupportMapFragment? = null
        val activity: FragmentActivity? = activity
        // Fresh start adds a child map under the container id with a fixed tag; otherwise the same
        // tag is looked up, and if nothing of the right type is found, getMapAsync is never
        // called.
        if (isFresh) {
            map = SupportMapFragment()
            childFragmentManager
                .beginTransaction()
                .add(view.id, map, "MapFragmentTag")
                .commit()
        } else {
            val fragment = childFragmentManager.findFragmentByTag("MapFragmentTag")
            if (fragment is SupportMapFragment) map = fragment
        }
        map?.getMapAsync { googleMap ->
            onMapReady(
                activity,
                this,
                googleMap
            )
        }
    }

 }
