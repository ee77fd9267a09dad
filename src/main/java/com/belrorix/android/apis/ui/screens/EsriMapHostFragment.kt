/*
 * Hosts a map view model inside the fragment's view and draws markers for users, points of
 * interest and incidents supplied by the dashboard model. onCreateView registers a listener with
 * the shared DashboardTasksModel. onViewCreated creates the map view model, whose map-ready
 * callback stores the GoogleMap and creates the icon loader. On each map data change, existing
 * markers are cleared on the main thread, icons are loaded asynchronously for every item, and a
 * marker is added when each bitmap arrives. No icons are requested until the map-ready callback
 * has set the icon loader.
 */
package com.belrorix.android.apis.ui.screens

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.dashboard.DashboardTasksModel
import com.belrorix.android.apis.model.dashboard.MapDataFetcher
import com.belrorix.android.apis.model.dashboard.data_structs.IncidentDescriptor
import com.belrorix.android.apis.model.dashboard.data_structs.PoiDescriptor
import com.belrorix.android.apis.model.dashboard.data_structs.TaskDescriptor
import com.belrorix.android.apis.model.dashboard.data_structs.UsersDescriptor
import com.belrorix.android.apis.ui.maps.EsriMapViewModel
import com.belrorix.android.apis.utils.threading.JobManager
import app.image.ImageLoader
import kotlin.math.abs
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ui.units.DensityConverter

class EsriMapHostFragment: CustomArgsFragment(), KoinComponent {

    /**
     * Stays null until the map is ready, and loadMarkerIcon returns early while it is null.
     */
    private var iconLoader: ImageLoader? = null
    private var googleMap: GoogleMap? = null
    private var dataListener: MapChangeListener? = null
    private lateinit var esriMapViewModel: EsriMapViewModel
    private val mapDataFetcher: MapDataFetcher by inject<MapDataFetcher>()

    /**
     * Requests the icon only when the absolute latitude is below 180 and the absolute longitude is
     * below 360. Otherwise, or when there is no activity or icon loader, no marker is added.
     */
    private fun loadMarkerIcon(iconUrl: String?, latitude: Double, longitude: Double) {
        val esriContext = this.activity?: return

        val iconLoader: ImageLoader = this.iconLoader?: return
        if (abs(latitude) < 180 && abs(longitude) < 360)
            iconLoader.loadAsync(
                iconUrl,
                object : ImageLoader.BitmapCallback {
                    override fun onBitmapReady(
                        uri: String,
                        bitmap: Bitmap?
                    ) {
                        val options: MarkerOptions =
                            MarkerOptions().position(LatLng(latitude, longitude))
                        // A null bitmap adds no marker at all.
                        if (bitmap != null) {
                            val scaledWidth = DensityConverter.convertDpToPx(esriContext, 25)
                            // Keeps the aspect ratio using integer math. For example, a 40x80
                            // bitmap scaled to 50 px wide becomes 80*50/40 = 100 px tall.
                            val scaledHeight: Int = bitmap.getHeight() * scaledWidth / bitmap.getWidth()
                            // The last argument turns off filtering while scaling.
                            val iconResized =
                                Bitmap.createScaledBitmap(
                                    bitmap,
                                    scaledWidth,
                                    scaledHeight,
                                    false
                                )
                            options.icon(
                                BitmapDescriptorFactory.fromBitmap(iconResized)
                            )
                            googleMap!!.addMarker(options)
                        }
                    }
                }
            )
    }

    private fun initMapViewModel(view: View) {
        val esriContext = this.requireContext()
        val newVewModel: EsriMapViewModel = EsriMapViewModel(esriContext)
        // The callback runs once the map is ready. Until then, googleMap and iconLoader stay null.
        newVewModel.attachToContainer(view as ViewGroup, false) { map ->
            this.googleMap = map
            this.iconLoader = ImageLoader(esriContext, 524288)
        }
        // Registered as a lifecycle observer so the view model receives this fragment's lifecycle
        // events.
        this.lifecycle.addObserver(newVewModel)
        this.esriMapViewModel = newVewModel
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val mapView = inflater.inflate(R.layout.map_container_fragment,
            container, false
        )

        this.dataListener  = MapChangeListener();
        // The listener is set on the shared singleton model, and map changes arrive through
        // MapChangeListener.
        val model: DashboardTasksModel = DashboardTasksModel.getInstance()
        model.setOnTasksListener(this.dataListener!!)

        return mapView;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initMapViewModel(view)
    }

    companion object {}

    /**
     * onTasksChange is ignored, and only onMapChange updates the map.
     */
    private inner class MapChangeListener : DashboardTasksModel.OnDataReadyListener {

        override fun onTasksChange(tasks: ArrayList<TaskDescriptor>) {

        }
        override fun onMapChange(
            dashboardIncidents: ArrayList<IncidentDescriptor>?,
            dashboardMobileUsers: ArrayList<UsersDescriptor>?,
            pois: ArrayList<PoiDescriptor>
        ) {
            val fragment: EsriMapHostFragment = this@EsriMapHostFragment

            // Marker updates are posted through JobManager.runMain.
            JobManager.runMain {
                val mapViewModel: EsriMapViewModel = fragment.esriMapViewModel
                // Markers are cleared before the new data set is drawn, so each change replaces
                // the whole set.
                mapViewModel.clearMarkers()
                // Null user or incident lists are skipped. pois is non-null and always iterated.
                if (dashboardMobileUsers != null) {
                    for (user in dashboardMobileUsers) {
                        fragment.loadMarkerIcon(user.getIconUrl(), user.getLatitude(), user.getLongitude())
                    }
                }
                for (poi in pois) {
                    fragment.loadMarkerIcon(poi.getIconUrl(), poi.getLatitude(), poi.getLongitude())
                }
                if (dashboardIncidents != null) {
                    for (incident in dashboardIncidents) {
                        fragment.loadMarkerIcon(
                            incident.getIncidentKindUrl(),
                            incident.getLatitude(),
                            incident.getLongitude()
                        )
                    }
                }
            }
        }
    }
}
