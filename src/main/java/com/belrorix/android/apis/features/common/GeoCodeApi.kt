/*
 * Declares a Retrofit suspend GET on the geocode JSON path with key and latlng. Language defaults
 * to the device locale and sensor to true.
 */
package com.belrorix.android.apis.features.common

import java.util.Locale
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Retrieves address data for given coordinates
 *
 * */
interface GeoCodeApi {
	@GET("maps/api/geocode/json")
	suspend fun getAddresses(
		@Query("key") apiKey: String,
		@Query("latlng") latLng: String,
		@Query("language") language: String = Locale.getDefault().language,
		@Query("sensor") sensor: Boolean? = true
	): GeoCodeResults
}
