/*
 * Declares the repository entry point that receives a geofence Intent with its Context.
 */
package com.belrorix.android.apis.features.geofence.repo

import android.content.Context
import android.content.Intent
import com.belrorix.android.apis.features.Repo

internal interface GeoFenceRepo : Repo {

    fun onGeoFenceIntent(context: Context, intent: Intent)
}
