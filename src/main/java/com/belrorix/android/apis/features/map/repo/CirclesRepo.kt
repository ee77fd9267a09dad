/*
 * Draws accuracy circles on a Google map from circle deltas and keeps each drawn Circle under an
 * id, so later deltas can find it again. The base class routes each delta to add, remove or check,
 * and its inherited update removes and then re-adds. The id map is the only link between a delta
 * and the shape already on the map.
 */
package com.belrorix.android.apis.features.map.repo

import android.content.Context
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.common.toLatLng
import com.belrorix.android.apis.features.map.model.CircleDataDelta

class CirclesRepo(context: Context, googleMap: GoogleMap, progress: (Boolean, String?) -> Unit)
    : ElementRepo<CircleDataDelta>(context, googleMap, progress){

    /**
     * Keyed by properties.clazz.id and holds the live Circle, so remove can take it off the map.
     */
    private val circlesMap: MutableMap<Long, Circle> = mutableMapOf()

    override fun add(circleDataDelta: CircleDataDelta) {
        // Nothing is drawn or stored if the geometry, its LatLng conversion or the properties are
        // null; the radius is properties.accuracy in meters.
        circleDataDelta.circleData.markerGeometry?.let {
            it.toLatLng()?.let { location ->
                circleDataDelta.circleData.properties?.let { properties ->
                    val circle = googleMap.addCircle(CircleOptions()
                        .center(location)
                        .radius(properties.accuracy)
                        .strokeWidth(2f)
                        .strokeColor(ContextCompat.getColor(context, R.color.tealish))
                        .zIndex(0.1f)
                        .fillColor(ContextCompat.getColor(context, R.color.accuracyCircle))
                    )
                    val id: Long = properties.clazz.id
                    circlesMap.put(id, circle)
                }
            }
        }
    }

    override fun remove(circleDataDelta: CircleDataDelta): Unit? {
        return circleDataDelta.circleData.properties?.clazz?.let {
            val id = it.id
            // Yields null when clazz is null or no circle is tracked for the id; otherwise it
            // yields Unit after erasing the circle and dropping the entry.
            val removed = circlesMap[id]?.remove()
            circlesMap.remove(id)
            removed
        }
    }

    override fun check(circleDataDelta: CircleDataDelta) {
        circleDataDelta.circleData.properties?.clazz?.let {
            // Adds only when the id is not yet tracked, so a sustained element that is already
            // drawn is left as it is.
            if(!circlesMap.containsKey(it.id))
                add(circleDataDelta)
        }
    }
}
