/*
 * Lets the user pick a map location: when the child SupportMapFragment delivers its GoogleMap, the
 * camera moves to the coordinate and zoom from the arguments and one marker is placed there. Each
 * map click or long click moves that marker, whose title is later replaced by a geocoded address.
 * The marker's position goes to onCoordinate from the info window or the apply button. The binding
 * and the marker are state shared by these callbacks, and the binding holds only between
 * onCreateView and onDestroyView.
 */
package com.belrorix.android.apis.ui.buildingblocks.mappicker

import android.location.Geocoder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.MapPickerBinding
import app.localization.LocalizedStrings
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.belrorix.android.apis.R
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.threading.JMCoroutines
import kotlinx.coroutines.delay
import ui.units.ActivityHelper
import ye.CoordinateFormatter

class MapPicker: AbstractMapPicker()
{
    private var binding: MapPickerBinding? = null
    /**
     * Throws when read while binding is null, that is before onCreateView or after onDestroyView.
     */
    private val bind : MapPickerBinding
        get() = binding!!

    /**
     * Holds at most one marker, because setupMarker removes the previous one before adding a new
     * one.
     */
    private var marker : Marker? = null
    private var selectedLatLng: LatLng? = null


    private fun moveCameraTo(map: GoogleMap, latLon: LatLng, zoom: Float) = map.moveCamera(
        CameraUpdateFactory.newCameraPosition(
            CameraPosition.fromLatLngZoom(latLon, zoom)
        )
    )

    private fun setupMarker(map: GoogleMap, latLon: LatLng)
    {
        marker?.remove()
        marker = map.addMarker(
            MarkerOptions().position(latLon).title(LocalizedStrings.getStringFromContextRef(R.string.coordinate)).snippet(CoordinateFormatter.format(latLon, 3))
        )
        marker?.showInfoWindow()
        // Replace the marker title with the reverse-geocoded address, once it is known
        launchUI {
            // getFromLocation asks for at most one result, and getOrNull(0) turns an empty list
            // into null, as does a missing activity; in those cases the title keeps the formatted
            // coordinate.
            val first  = JMCoroutines.withContext { activity?.let { Geocoder(it).getFromLocation(latLon.latitude, latLon.longitude, 1) }  }?.getOrNull(0)
            first?.let {
                marker?.title = (0..it.maxAddressLineIndex).joinToString("\n") {
                   idx -> it.getAddressLine(idx)
                }
                marker?.showInfoWindow()
            }
        }
        map.animateCamera(CameraUpdateFactory.newLatLng(latLon))

        // The listener is replaced on every call but reads marker at click time, so it reports the
        // position of the newest marker.
        map.setOnInfoWindowClickListener {
            marker?.position?.let {
                onCoordinate(it)
            }
        }
    }

    private fun onMapReady(googleMap: GoogleMap)
    {

            // Without a "LatLon" argument the map starts at latitude 0, longitude 0.
            val latLon = arguments?.getParcelable<LatLng>("LatLon") ?: LatLng(0.0, 0.0)
            // With arguments but no "Zoom" key the zoom is 15; with no arguments at all it is 2.
            moveCameraTo(googleMap, latLon, arguments?.getFloat("Zoom", 15f) ?: 2f)
            setupMarker(googleMap, latLon)
            googleMap.setOnMapLongClickListener {
                setupMarker(googleMap, it)
            }
            googleMap.setOnMapClickListener {
                setupMarker(googleMap, it)
            }
            // The safe call leaves the button unwired when the binding has no such view; unlike
            // the info window path, this path also stores the position in selectedLatLng.
            bind.mapPickerApplyCoordinate?.setOnClickListener {
                marker?.position?.let {
                    selectedLatLng = it
                    onCoordinate(it)
                }
            }
    }


    override  fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        val view: View = inflater.inflate(R.layout.google_map_picker_layout, container, false)
        binding = MapPickerBinding.bind(view)
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync {
            onMapReady(it)
        }
        // Configure the hosting activity shortly after the view is created
        launchUI {
            delay(400)
            ActivityHelper.hideKeyboard(activity)
        }
        return view
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        // Drops the binding with the view, so bind throws from here on.
        binding = null
    }
}
