/*
 * Hands a new location to the listener's onChangedAction callback.
 */
package com.belrorix.android.apis.features.reporter.presentation

import android.location.Location

internal fun notifyLocationChanged(listener: ReporterViewModel.LocationUpdatesListener, location: Location) {
    listener.apply {
        onChangedAction(location)
    }
}
