/*
 * Turns the device position or a given coordinate into a readable address by calling the Google
 * geocoding endpoint through Retrofit, and wraps every outcome in a Resource. The device-based
 * entry points first check location permission, then ask LocationFacade for the best location,
 * then pass a "lat,lng" string to one of two geocoding routines. Both routines fail in the same
 * order: missing API key, failed request, no results, missing formatted address. The String
 * variants return the queried coordinate text as error data, and the AddressResult variants return
 * an AddressResult already holding the coordinates, so callers keep the position even when no
 * address is found.
 */
package com.belrorix.android.apis.features.common

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.LatLng
import com.google.gson.GsonBuilder
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.reporter.model.AddressResult
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.utils.resource.Resource
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import strings.ResourceStrings

/**
 * Holds no mutable state except the lazily built geoCodeApi, so its functions need no setup call
 * first.
 */
object LocationHelper {
    private const val LOG_TAG = "LocationHelper"
    /**
     * Passed as the time argument to each bestLocation call below; a null from bestLocation is
     * treated as no location.
     */
    private const val MAX_TIME_TO_RETRIEVE_LOCATION_IN_MS = 3000L

    /**
     * Built on first access and then reused by every request; lenient Gson parses slightly
     * malformed JSON instead of throwing, and any failure that still escapes is caught by the
     * callers' try blocks.
     */
    private val geoCodeApi: GeoCodeApi by lazy {
        Retrofit.Builder()
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder()
                        .setLenient()
                        .create()
                )
            )
            .baseUrl("https://maps.googleapis.com/")
            .build()
            .create(GeoCodeApi::class.java)
    }

    /**
     * Formats as "lat,lng" with Double's default toString, e.g. 52.5 and 13.4 give "52.5,13.4",
     * with no rounding and no spaces.
     */
    private fun asParam(location: Location): String {
        return "${location.latitude},${location.longitude}"
    }

    /**
     * Same format as the Location overload, read from an AddressResult whose latitude and
     * longitude must already be set.
     */
    private fun asParam(addressResult: com.belrorix.android.apis.features.reporter.model.AddressResult): String {
        return "${addressResult.latitude},${addressResult.longitude}"
    }

    /**
     * Geocodes a ready-made "lat,lng" string and returns the first result's formatted address;
     * each early return is an error Resource whose data is the unchanged locationParam, so callers
     * can still show or retry the coordinate.
     */
    suspend fun getAddressFromLocation(context: Context, locationParam: String): Resource<String> {
        // A missing entry and an empty value both count as no key, because takeIf turns "" into
        // null.
        val key =
            ConfigurationStore.getInstance().generalCfg["GmapMobileKey"]
                ?.takeIf { it.isNotEmpty() }

        val addressFromLocation: String
        if (key == null) {
            addressFromLocation = ResourceStrings.getString(context, R.string.noGeoApiKey)
            return Resource.error(addressFromLocation, locationParam)
        }

        // Any Throwable from the request, whether from the network or from parsing, maps to the
        // same connect-failed message.
        val response = try {
            geoCodeApi.getAddresses(key, locationParam)
        } catch (e: Throwable) {
            addressFromLocation =
                ResourceStrings.getString(context, R.string.failedToConnectGeocode)
            return Resource.error(addressFromLocation, locationParam)
        }

        // Only the first result is used; a null list and an empty list both end here as no
        // results.
        val geocodedResult = response.results?.firstOrNull()
        if (geocodedResult == null) {
            addressFromLocation = ResourceStrings.getString(context, R.string.noAddressResults)
            return Resource.error(addressFromLocation, locationParam)
        }

        // The field is nullable, so a result without formatted_address is reported separately from
        // having no results at all.
        val formattedAddress = geocodedResult.formattedAddress
        if (formattedAddress == null) {
            addressFromLocation = ResourceStrings.getString(context, R.string.addressIsEmpty)
            return Resource.error(addressFromLocation, locationParam)
        }

        return Resource.success(formattedAddress)
    }

    /**
     * Reverse-geocodes a coordinate into an AddressResult; the object gets its coordinates and
     * type before any check, so every error Resource still carries the position, and success adds
     * placeId and address to that same object.
     */
    suspend fun getAddressResult(
        context: Context,
        latLong: LatLng
    ): Resource<com.belrorix.android.apis.features.reporter.model.AddressResult> {
        val addressResult =
            com.belrorix.android.apis.features.reporter.model.AddressResult.undefined(com.belrorix.android.apis.features.reporter.model.AddressResult.Source.LatLong)
        addressResult.longitude = latLong.longitude
        addressResult.latitude = latLong.latitude
        addressResult.type = com.belrorix.android.apis.features.reporter.model.AddressResult.Type.Address

        val key =
            ConfigurationStore.getInstance().generalCfg["GmapMobileKey"]
                ?.takeIf { it.isNotEmpty() }

        val addressFromLocation: String
        if (key == null) {
            addressFromLocation = ResourceStrings.getString(context, R.string.noGeoApiKey)
            return Resource.error(addressFromLocation, addressResult)
        }

        val response = try {
            // The query is rebuilt from addressResult, which holds exactly latLong's latitude and
            // longitude.
            geoCodeApi.getAddresses(key, asParam(addressResult))
        } catch (e: Throwable) {
            addressFromLocation =
                ResourceStrings.getString(context, R.string.failedToConnectGeocode)
            return Resource.error(addressFromLocation, addressResult)
        }

        val geocodedResult = response.results?.firstOrNull()
        if (geocodedResult == null) {
            addressFromLocation = ResourceStrings.getString(context, R.string.noAddressResults)
            return Resource.error(addressFromLocation, addressResult)
        }

        val formattedAddress = geocodedResult.formattedAddress
        if (formattedAddress == null) {
            addressFromLocation = ResourceStrings.getString(context, R.string.addressIsEmpty)
            return Resource.error(addressFromLocation, addressResult)
        }

        // Both fields are set only on this success path; error returns leave them as undefined()
        // created them.
        addressResult.placeId = geocodedResult.placeId
        addressResult.address = formattedAddress
        return Resource.success(addressResult)
    }

    /**
     * Returns the device's best location without geocoding; having neither permission is an abort,
     * while having permission but no location is an error, and both carry AddressResult.error() as
     * data.
     */
    fun getLocation(context: Context): Resource<com.belrorix.android.apis.features.reporter.model.AddressResult> {
        // Either fine or coarse permission is enough, so the abort happens only when both are
        // denied.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return Resource.abort(
                ResourceStrings.getString(context, R.string.noLocationPermissions),
                com.belrorix.android.apis.features.reporter.model.AddressResult.error()
            )
        }

        val locationFacade = LocationFacade.get(context)
        val bestLocation = locationFacade.bestLocation(MAX_TIME_TO_RETRIEVE_LOCATION_IN_MS)

        return if (bestLocation != null) {
            Resource.success(com.belrorix.android.apis.features.reporter.model.AddressResult.location(location = bestLocation))
        } else {
            Resource.error(
                ResourceStrings.getString(context, R.string.noLocation),
                com.belrorix.android.apis.features.reporter.model.AddressResult.error()
            )
        }
    }

    /**
     * Geocodes the current device position to an address string; missing permission and missing
     * location both abort with an empty string as data, whereas getAddressResult below reports a
     * missing location as an error.
     */
    suspend fun getAddressFromLocation(context: Context): Resource<String> {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return Resource.abort(ResourceStrings.getString(context, R.string.noLocationPermissions), "")
        }

        val locationFacade = LocationFacade.get(context)
        val location = locationFacade.bestLocation(MAX_TIME_TO_RETRIEVE_LOCATION_IN_MS)
            ?: return Resource.abort(ResourceStrings.getString(context, R.string.noLocation), "")

        // From here on, failures come from the string overload as errors carrying the coordinate
        // text rather than as aborts.
        val locationParam = asParam(location)
        return getAddressFromLocation(context, locationParam)
            ?: Resource.abort(ResourceStrings.getString(context, R.string.noLocation), "")
    }

    /**
     * Geocodes the current device position into an AddressResult, returning undefined() as data
     * when permission or location is missing.
     */
    suspend fun getAddressResult(context: Context): Resource<com.belrorix.android.apis.features.reporter.model.AddressResult> {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return Resource.abort(
                ResourceStrings.getString(context, R.string.noLocationPermissions),
                com.belrorix.android.apis.features.reporter.model.AddressResult.undefined()
            )
        }

        val locationFacade = LocationFacade.get(context)
        val location = locationFacade.bestLocation(MAX_TIME_TO_RETRIEVE_LOCATION_IN_MS)
            ?: return Resource.error(
                ResourceStrings.getString(context, R.string.noLocation),
                com.belrorix.android.apis.features.reporter.model.AddressResult.undefined()
            )

        // Going through LatLng reuses the coordinate-based geocoding path and its order of failure
        // checks.
        val latLong = LatLng(location.latitude, location.longitude)
        val addressResultResource = getAddressResult(context, latLong)

        // Rebuild the result around the device location, keeping the geocoded address and place id
        val addressResult =
            com.belrorix.android.apis.features.reporter.model.AddressResult.undefined().apply {
                // On error the delegated data is the object pre-filled in the LatLng overload, so
                // address and placeId keep whatever undefined() gave them, while the coordinates
                // set here always come from location.
                address = addressResultResource.data.address
                type =
                    com.belrorix.android.apis.features.reporter.model.AddressResult.Type.Address
                source =
                    com.belrorix.android.apis.features.reporter.model.AddressResult.Source.LatLong
                latitude = location.latitude
                longitude = location.longitude
                placeId = addressResultResource.data.placeId
            }
        // Status and message pass through unchanged, so a failed geocode still yields an error
        // Resource, now with the device coordinates in its data.
        return Resource(addressResultResource.status, addressResult, addressResultResource.message)
    }
}
