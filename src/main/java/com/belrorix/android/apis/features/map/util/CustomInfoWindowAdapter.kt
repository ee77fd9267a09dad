/*
 * Builds the info-window view for a tapped Google map marker and records in SupervisorMapViewModel
 * which marker is selected. Each marker's tag must hold a MarkerData, whose class type picks the
 * view builder. Selection is cleared on every call and set again only for user markers that are
 * not the current user. Returning null from getInfoWindow makes the map draw its default frame
 * around the getInfoContents view.
 */
package com.belrorix.android.apis.features.map.util

import android.content.Context
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.belrorix.android.apis.features.map.model.ClassType
import com.belrorix.android.apis.features.map.model.MarkerData
import com.belrorix.android.apis.features.map.presentation.SupervisorMapViewModel
import com.belrorix.android.apis.model.configuration.ConfigurationStore

class CustomInfoWindowAdapter(
    val context: Context,
    val viewModel: SupervisorMapViewModel
) : GoogleMap.InfoWindowAdapter {

    override fun getInfoContents(marker: Marker): View? {
        // The tag must be a MarkerData for this cast to succeed.
        val markerData = marker.tag as MarkerData
        // Clearing first means a tap on a marker that is not a user leaves nothing selected.
        viewModel.setSelectedMarker(null)
        return when (markerData.getClassType()) {
            ClassType.Asset -> getAssetInfo(context, markerData)
            ClassType.Incident -> getIncidentInfo(context, markerData)
            ClassType.Responder -> getResponderInfo(context, markerData)
            ClassType.Unit -> getUnitInfo(context, markerData)
            ClassType.User -> {
                val userInfo = getUserInfo(context, markerData)
                // The user marker's class id must be a non-null Long for this cast.
                val selectUserId = markerData.properties?.clazz?.id as Long
                val currentUserId = ConfigurationStore.getInstance().userId
                // The current user's own marker is never selected
                viewModel.setSelectedMarker(if (currentUserId == selectUserId) {
                    null
                } else {
                    markerData
                })
                userInfo
            }
            // A mission shows the same view as an incident.
            ClassType.Mission -> getIncidentInfo(context, markerData)
            ClassType.POI -> getPoiInfo(context, markerData)
            else -> {
                // Any other class type gets a plain TextView showing the title, or "Undefined".
                val textView = TextView(context)
                val title = markerData.properties?.title ?: "Undefined"
                textView.text = title
                textView
            }
        }
    }

    override fun getInfoWindow(marker: Marker): Nothing? = null
}
