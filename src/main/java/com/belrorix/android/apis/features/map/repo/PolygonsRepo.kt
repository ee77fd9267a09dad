/*
 * Draws polygon deltas on a GoogleMap and keeps each drawn Polygon under its feature id. check
 * adds only unseen ids, and remove clears both the shape on the map and the entry.
 */
package com.belrorix.android.apis.features.map.repo

import android.content.Context
import android.graphics.Color
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.belrorix.android.apis.features.map.model.PolygonFeatureDelta
import com.belrorix.android.apis.features.map.model.toLatLngList

class PolygonsRepo(context: Context, googleMap: GoogleMap, progress: (Boolean, String?) -> Unit)
    : ElementRepo<PolygonFeatureDelta>(context, googleMap, progress) {

    private val polygonsMap = mutableMapOf<Long, Polygon>()

    override fun check(obj: PolygonFeatureDelta) {
        if (!polygonsMap.containsKey(obj.polygonFeature.id)) {
            add(obj)
        }
    }

    override fun add(obj: PolygonFeatureDelta) {
        // A delta without geometry or convertible points yields null, so nothing is added or
        // tracked.
        val polygon = obj.polygonFeature.geometry?.let {
            val polygonPoints = it.toLatLngList()
            polygonPoints?.let {
                PolygonOptions().addAll(it)
                    .fillColor(
                        obj.polygonFeature.properties?.let{ it.getFillArgb()} ?: Color.argb(128, 0,0,0))
            }
        }
        polygon?.let {
            polygonsMap[obj.polygonFeature.id] = googleMap.addPolygon(it)
        }
    }

    override fun remove(obj: PolygonFeatureDelta): Unit? =
        polygonsMap[obj.polygonFeature.id]?.remove().also {
            polygonsMap.remove(obj.polygonFeature.id)
        }
}
