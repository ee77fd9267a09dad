/*
 * On a usable location fix, moves the map camera there, passes the fix to the map's location
 * listener, then fetches data for the map's current projection.
 */
package com.belrorix.android.apis.ui.screens.dashboard

import android.location.Location

internal fun handleLocationUpdate(
    location: Location?,
    fragment: DashboardV2Fragment,
    listener: DashboardV2Fragment.LocationUpdatesListener
) {
    // Null is ignored, and so is a fix at exactly 0.0, 0.0; a fix with only one zero coordinate
    // still passes.
    if (location != null && (location.latitude != 0.0 || location.longitude != 0.0)
    ) {
        fragment.moveCameraTo(listener.googleMap, location)
        listener.onLocationChangedListener.onLocationChanged(location)
        fragment.fetchDataForProjection(listener.googleMap.projection)
    }
}
