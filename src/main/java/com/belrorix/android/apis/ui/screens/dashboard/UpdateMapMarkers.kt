/*
 * Rebuilds the dashboard map's markers from lists of users, points of interest and incidents, then
 * refreshes the dashboard bars. The map is cleared first, then one marker is requested per item in
 * that order. Users and points of interest use their icon URL, and incidents use their kind's URL.
 */
package com.belrorix.android.apis.ui.screens.dashboard

import com.belrorix.android.apis.model.dashboard.data_structs.IncidentDescriptor
import com.belrorix.android.apis.model.dashboard.data_structs.PoiDescriptor
import com.belrorix.android.apis.model.dashboard.data_structs.UsersDescriptor

import java.util.ArrayList

internal fun updateMapMarkers(
    fragment: DashboardV2Fragment,
    users: ArrayList<UsersDescriptor>,
    pois: ArrayList<PoiDescriptor>,
    incidents: ArrayList<IncidentDescriptor>
) {
    // Without a map, no markers are cleared or added, but the bars at the end are still refreshed.
    if (fragment.googleMap != null) {
        fragment.clearMap()
        // loop, all the USERS
        users.forEach { d: UsersDescriptor ->
            fragment.addMarkerFor(
                d.getIconUrl(),
                d.getLatitude(),
                d.getLongitude()
            )
        }
        // loop, all the POI's
        pois.forEach { d: PoiDescriptor ->
            fragment.addMarkerFor(
                d.getIconUrl(),
                d.getLatitude(),
                d.getLongitude()
            )
        }
        // loop, all the INCIDENTS
        incidents.forEach { d: IncidentDescriptor ->
            fragment.addMarkerFor(
                d.getIncidentKindUrl(),
                d.getLatitude(),
                d.getLongitude()
            )
        }
    }
    // Runs whether or not the map exists, so the bars reflect the current expanded state after
    // every update.
    fragment.updateDashboardBars(fragment.view, fragment.isMapExpanded())
}
