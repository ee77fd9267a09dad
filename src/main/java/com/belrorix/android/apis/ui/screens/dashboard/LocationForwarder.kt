/*
 * Receives location results for the dashboard fragment and passes each non-null one to the
 * fragment's current updates listener, dropping it when there is no listener.
 */
package com.belrorix.android.apis.ui.screens.dashboard

import android.location.Location

internal class LocationForwarder(private val fragment: DashboardV2Fragment) : DashboardV2Fragment.LocationResultCallback {

    override fun onLocationResult(location: Location?) {
        if (location != null) {
            val listener = fragment.locationUpdatesListener
            listener?.onLocation(location)
        }
    }
}
