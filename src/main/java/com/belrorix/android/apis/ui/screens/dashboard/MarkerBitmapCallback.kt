/*
 * Once an icon image has loaded, scales it to the stored width with its aspect ratio kept and adds
 * it as a marker at the stored coordinates on the fragment's map.
 */
package com.belrorix.android.apis.ui.screens.dashboard

import android.graphics.Bitmap

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import app.image.ImageLoader

internal class MarkerBitmapCallback(
    private val latitude: Double,
    private val longitude: Double,
    private val width: Int,
    private val fragment: DashboardV2Fragment
) : ImageLoader.BitmapCallback {

    override fun onBitmapReady(uri: String, bitmap: Bitmap?) {
        // A null bitmap adds no marker.
        if (bitmap != null) {
            val markerOptions = MarkerOptions().apply {
                position(LatLng(latitude, longitude))
                val bitmapWidth = bitmap.width
                // Integer math with the multiplication done first: a 200x100 bitmap at width 48
                // gives 100*48/200 = 24.
                val scaledHeight = (bitmap.height * width / bitmapWidth)
                icon(
                    BitmapDescriptorFactory.fromBitmap(
                        Bitmap.createScaledBitmap(
                            /* src = */ bitmap,
                            /* dstWidth = */ width,
                            /* dstHeight = */ scaledHeight,
                            /* filter = */ true
                        )
                    )
                )
            }
            // If the fragment's map is null by the time the image arrives, the marker is dropped.
            fragment.googleMap?.addMarker(markerOptions)
        }
    }
}
