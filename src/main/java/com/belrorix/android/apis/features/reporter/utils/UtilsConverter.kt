/*
 * Helper functions that turn a device location, an HTML string resource, a timestamp, a bundled
 * asset JSON extra and Places autocomplete predictions into AddressResult objects or display text
 * for the reporter feature. Each function stands alone. The only shared state is the lazily built
 * date formatter used by formatTimestamp.
 */
package com.belrorix.android.apis.features.reporter.utils

import android.content.Context
import android.location.Location
import android.os.Build
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat
import androidx.lifecycle.LiveData
import com.google.android.libraries.places.api.model.PlaceTypes
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.gson.Gson
import com.belrorix.android.apis.features.reporter.model.AddressResult
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupDetailsItem
import com.belrorix.android.apis.utils.resource.Resource
import time.Clock
import java.text.SimpleDateFormat
import java.util.Date
import strings.ResourceStrings

const val LOG_TAG = "UtilsConverter"

private const val timestampLongPattern = "HH:mm:ss dd/MM/yyyy"
/**
 * Built on first use and then reused by every formatTimestamp call; no Locale or TimeZone is
 * passed, so output follows the device defaults.
 */
private val timestampLongFormatter : SimpleDateFormat by lazy {
    SimpleDateFormat(timestampLongPattern)
}

fun locationToAddressResult(location: Location) = AddressResult.undefined().apply {
    this.latitude = location.latitude
    this.longitude = location.longitude
}

/**
 * Both branches parse the same resource text, and only the flag differs: compact mode on API 24
 * and above, legacy mode below.
 */
fun fromHtml(context: Context, @StringRes resId: Int) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    HtmlCompat.fromHtml(ResourceStrings.getString(context, resId), HtmlCompat.FROM_HTML_MODE_COMPACT)
} else {
    HtmlCompat.fromHtml(ResourceStrings.getString(context, resId), HtmlCompat.FROM_HTML_MODE_LEGACY)
}

/**
 * A null argument formats the current time from Clock; for example, 0L gives "00:00:00 01/01/1970"
 * when the default zone is UTC.
 */
fun formatTimestamp(timeInMillis: Long? = null) = timestampLongFormatter.format(Date(timeInMillis ?: Clock.currentTimeMillis()))

/**
 * Falls back to the literal "Undefined" when the LiveData holds no value yet, the Resource has no
 * data, or the address has no formatted text.
 */
fun getFormattedAddress(incidentLocationLiveData: LiveData<Resource<AddressResult>>) =
    incidentLocationLiveData.value?.data?.formattedAddress ?: "Undefined"

/**
 * Returns null when arguments is null or has no "Asset" string; otherwise parses that extra as
 * JSON with the given Gson.
 */
fun getAddressResultFromAsset(gson: Gson, arguments: Bundle?): AddressResult? {
    val assetExtra: String? = arguments?.getString("Asset")

    val asset: AssetLookupDetailsItem? = if (arguments != null && assetExtra != null) {
        gson.fromJson(assetExtra, AssetLookupDetailsItem::class.java)
    } else {
        null
    }

    // A positive assetLocationEntityId marks the result as a POI and zero or below as an Address,
    // while placeId takes the id's text either way. Missing coordinates become 0.0, and a missing
    // street, icon URL or comment becomes an empty string.
    return asset?.run {
        AddressResult(
            source = AddressResult.Source.Asset,
            type = if (assetLocationEntityId > 0) AddressResult.Type.POI else AddressResult.Type.Address,
            placeId = assetLocationEntityId.toString(),
            name = displayName,
            street ?: "",
            longitude = longitude ?: 0.0,
            latitude = latitude ?: 0.0,
            iconUrl = assetType?.iconUrl ?: "",
            -1L,
            comment = comment ?: "",
            building = entrance
        )
    }
}

/**
 * Predictions whose types include ROUTE become Road and all others Address. Passing null to
 * getPrimaryText and getSecondaryText applies no styling to matched substrings, so plain text is
 * stored.
 */
fun extractPredictionsToAddressResult(findAutocompletePredictionsResponse: FindAutocompletePredictionsResponse) =
    findAutocompletePredictionsResponse.autocompletePredictions.map {
        AddressResult(
            source = AddressResult.Source.Google,
            type = it.types.firstOrNull { it == PlaceTypes.ROUTE }?.let { AddressResult.Type.Road } ?: AddressResult.Type.Address,
            placeId = it.placeId,
            name = it.getPrimaryText(null).toString(),
            it.getSecondaryText(null).toString()
        )
    }.toList()
