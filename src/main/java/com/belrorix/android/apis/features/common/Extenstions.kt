package com.belrorix.android.apis.features.common

import android.location.Location
import android.os.Bundle
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.VisibleRegion
import com.belrorix.android.apis.features.map.model.MarkerGeometry
import java.util.Locale

fun Double.cutRound(n: Int) = String.format(Locale.US, "%.${n}f", this).toDouble()

/**
 * Compares for equality based on a given number of digits after a decimal point
 *
 * */
fun Location.equalsCoordinates(other: Location?, n: Int): Boolean =
	other?.run {
		this@equalsCoordinates.longitude.cutRound(n) == this.longitude.cutRound(n) &&
				this@equalsCoordinates.latitude.cutRound(n) == this.latitude.cutRound(n)
	} ?: false

/**
 * Retrieves Location instance from MarkerGeometry
 *
 * */
fun MarkerGeometry.toLocation(): Location? = if (this.coordinates.size > 1) Location("MarkerGeometry").apply {
	latitude = this@toLocation.coordinates[1]
	longitude = this@toLocation.coordinates[0]
} else null

/**
 * Retrieves LatLng instance from MarkerGeometry
 *
 * */
fun MarkerGeometry.toLatLng(): LatLng? = if (this.coordinates.size > 1) LatLng(this.coordinates[1], this.coordinates[0]) else null

/**
 * Compares for equality based on a given number of digits after a decimal point
 *
 * */
fun Projection.equalsProjection(other: Projection?, n: Int): Boolean =
	other?.run {
		this@equalsProjection.visibleRegion.farRight.latitude.cutRound(n) == this.visibleRegion.farRight.latitude.cutRound(n) &&
				this@equalsProjection.visibleRegion.farRight.longitude.cutRound(n) == this.visibleRegion.farRight.longitude.cutRound(n) &&
				this@equalsProjection.visibleRegion.nearLeft.latitude.cutRound(n) == this.visibleRegion.nearLeft.latitude.cutRound(n) &&
				this@equalsProjection.visibleRegion.nearLeft.longitude.cutRound(n) == this.visibleRegion.nearLeft.longitude.cutRound(n)
	} ?: false

/**
 * Checks if Location has zero coordinates
 *
 * */
fun Location.isEmpty(): Boolean = longitude == 0.0 && latitude == 0.0

/**
 * Checks if Projection is null or its visible region has zero coordinates
 *
 * */
fun Projection?.isVisibleRegionNullOrEmpty(): Boolean =
	this?.run {
		val region: VisibleRegion = visibleRegion
		region.farRight.latitude == 0.0 && region.farRight.longitude == 0.0 &&
				region.nearLeft.latitude == 0.0 && region.nearLeft.longitude == 0.0
	} ?: true

/**
 * Transforms MarkerGeometry object into the equivalent Bundle object
 *
 * */
fun MarkerGeometry.toBundle(): Bundle = Bundle()
	.apply {
		// No size check here, so fewer than two coordinates throws.
		putDouble("Lat", coordinates[1].toDouble())
		putDouble("Lng", coordinates[0].toDouble())
	}

/**
 * Retrieves LatLng instance from Bundle
 *
 * */
fun Bundle.toLatLng(): LatLng = LatLng(getDouble("Lat", 0.0), getDouble("Lng", 0.0))
