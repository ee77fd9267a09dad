package com.belrorix.android.apis.ui.maps

import android.content.Context
import android.view.ViewGroup
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng

/**
 * The map of the location picker: the point picked is the one under the centre of the map.
 */
class EsriMapPickerViewModel(context: Context) : EsriMapViewModel(context) {
    private var start = LatLng(0.0, 0.0)

    val currentLocation: LatLng
        get() = map?.cameraPosition?.target ?: start

    fun attach(container: ViewGroup, coordinate: LatLng, zoom: Float) {
        start = coordinate
        attachToContainer(container, true) { map ->
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, zoom))
        }
    }
}
