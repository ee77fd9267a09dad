/*
 * Draws marker deltas on a GoogleMap and tracks the resulting markers by their class id, so check
 * can skip known ids and remove can take markers off the map. Each icon loads asynchronously, and
 * a marker is only drawn and tracked once its bitmap arrives. A null bitmap leaves nothing drawn
 * or tracked.
 */
package com.belrorix.android.apis.features.map.repo

import android.content.Context
import android.graphics.Bitmap
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.belrorix.android.apis.features.common.toLatLng
import com.belrorix.android.apis.features.map.model.MarkerDataDelta
import app.image.ImageLoader
import ui.units.DensityConverter

class MarkersRepo(context: Context, googleMap: GoogleMap, progress: (Boolean, String?) -> Unit)
    : ElementRepo<MarkerDataDelta>(context, googleMap, progress) {

    private val markerCache by lazy { ImageLoader(context, 512 * 1024) }

    private val markersMap = mutableMapOf<Long, Marker?>()

    override fun check(obj: MarkerDataDelta) {
        // Deltas without a class id are ignored, because nothing could be tracked for them.
        obj.markerData.properties?.clazz?.id?.let { id ->
            if (!markersMap.containsKey(id)) {
                add(obj)
            }
        }
    }

    override fun add(obj: MarkerDataDelta) {
        obj.markerData.markerGeometry?.toLatLng()?.let { latLng ->
            if (
                !(Math.abs(latLng.latitude) < 180 && Math.abs(latLng.longitude) < 360)
            ) return@let
            markerCache.loadAsync(obj.markerData.style.iconUrl,
                object : ImageLoader.BitmapCallback {
                    override fun onBitmapReady(uri: String, bitmap: Bitmap?) {
                        val markerOptions = MarkerOptions().position(latLng)
                        bitmap?.let {
                            // Icons are scaled to 25 dp wide, keeping the aspect ratio with
                            // integer division. At 2 px per dp, a 100x200 bitmap becomes 50x100.
                            val imageSize =
                                DensityConverter.convertDpToPx(context, 25)
                            val marker = Bitmap.createScaledBitmap(
                                it,
                                imageSize,
                                (imageSize * it.height) / it.width,
                                false
                            )
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(marker))

                            val markerMap = googleMap.addMarker(markerOptions)
                            markerMap?.tag = obj.markerData
                            obj.markerData.properties?.clazz?.id?.let { id -> markersMap[id] = markerMap }
                        }
                    }
                })
        }
    }

    override fun remove(obj: MarkerDataDelta) {
        obj.markerData.properties?.clazz?.id?.let {
            // The entry and the map marker go together, so a later check can add the marker again.
            // An unknown id does nothing.
            markersMap.remove(it)?.remove()
        }

    }
}
