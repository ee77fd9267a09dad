/*
 * Builds the info views shown for map markers from a MarkerData. Assets, incidents, POIs and other
 * users get an inflated layout with an underlined, localized title. Their fields fall back to "-"
 * when a property is missing. Responders and units get a bare TextView. The address line always
 * comes from combineToFullAddress, which joins whichever address parts are present.
 */
package com.belrorix.android.apis.features.map.util

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.text.HtmlCompat

import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.map.model.MarkerData
import com.belrorix.android.apis.model.configuration.ConfigurationStore

import strings.ResourceStrings

/**
 * Joins street, house, neighborhood and city in that order and skips any part that is null or
 * empty. For example, street "Main", house "5", empty neighborhood and city "Town" give "Main 5,
 * Town".
 */
fun combineToFullAddress(markerData: MarkerData): String {

    markerData.properties?.let { properties ->
        properties.addressDetails?.let { details ->
            var result = ""

            if (!TextUtils.isEmpty(details.street)) {
                result += details.street
            }

            if (!TextUtils.isEmpty(details.house)) {
                // The house number follows the street after a space, while the later parts use ",
                // ". A part gets no leading separator when nothing comes before it, so a city
                // alone gives just "Town".
                result += if (result.isEmpty()) "${details.house}" else " ${details.house}"
            }

            if (!TextUtils.isEmpty(details.neighborhood)) {
                result += if (result.isEmpty()) "${details.neighborhood}" else ", ${details.neighborhood}"
            }

            if (!TextUtils.isEmpty(details.city)) {
                result += if (result.isEmpty()) "${details.city}" else ", ${details.city}"
            }

            // If details exist but every part is empty, this returns an empty string, not "-".
            return result
        }
    }
    // Reached only when properties or addressDetails is null.
    return "-"
}

internal fun getAssetInfo(context: Context, markerData: MarkerData): View {

    val view = LayoutInflater.from(context).inflate(R.layout.supervisor_map_asset_info, null)
    // The <u> tag is turned into an underline span, so the title is underlined without any styling
    // in the layout.
    view.findViewById<TextView>(R.id.titleTextView).text =
        HtmlCompat.fromHtml("<u>${ResourceStrings.getString(context, R.string.asset)}</u>", HtmlCompat.FROM_HTML_MODE_LEGACY)
    view.findViewById<TextView>(R.id.nameTextView).text = markerData.properties?.title ?: "-"
    view.findViewById<TextView>(R.id.aliasTextView).text = markerData.properties?.aliasName ?: "-"
    view.findViewById<TextView>(R.id.addressTextView).text = combineToFullAddress(markerData)

    return view
}

internal fun getIncidentInfo(context: Context, markerData: MarkerData): View {

    val view = LayoutInflater.from(context).inflate(R.layout.supervisor_map_incident_info, null)
    view.findViewById<TextView>(R.id.titleTextView).text =
        HtmlCompat.fromHtml("<u>${ResourceStrings.getString(context, R.string.incident)}</u>", HtmlCompat.FROM_HTML_MODE_LEGACY)
    view.findViewById<TextView>(R.id.nameTextView).text = markerData.properties?.title ?: "-"
    view.findViewById<TextView>(R.id.addressTextView).text = combineToFullAddress(markerData)
    view.findViewById<TextView>(R.id.idTextView).text = markerData.properties?.clazz?.assignId ?: "-"

    return view
}

internal fun getPoiInfo(context: Context, markerData: MarkerData): View {

    val view = LayoutInflater.from(context).inflate(R.layout.supervisor_map_poi_info, null)
    view.findViewById<TextView>(R.id.titleTextView).text =
        HtmlCompat.fromHtml("<u>${ResourceStrings.getString(context, R.string.poi)}</u>", HtmlCompat.FROM_HTML_MODE_LEGACY)
    view.findViewById<TextView>(R.id.nameTextView).text = markerData.properties?.title ?: "-"
    view.findViewById<TextView>(R.id.addressTextView).text = combineToFullAddress(markerData)

    return view
}

internal fun getResponderInfo(context: Context, markerData: MarkerData): View {

    // Units use this same plain form: no layout, just the title, or "Undefined" when there is
    // none.
    return TextView(context).apply {
        text = markerData.properties?.title ?: "Undefined"
    }
}

internal fun getUnitInfo(context: Context, markerData: MarkerData): View {

    return TextView(context).apply {
        text = markerData.properties?.title ?: "Undefined"
    }
}

internal fun getUserInfo(context: Context, markerData: MarkerData): View {

    // When the marker's clazz id equals the configured userId, the marker is the current user. It
    // then shows only the "me" label instead of the detail layout.
    if (ConfigurationStore.getInstance().userId == markerData.properties?.clazz?.id as Long) {
        return TextView(context).apply {
            text = ResourceStrings.getString(context, R.string.me)
        }
    }

    val view = LayoutInflater.from(context).inflate(R.layout.supervisor_map_user_info, null)
    view.findViewById<TextView>(R.id.titleTextView).text =
        HtmlCompat.fromHtml("<u>${ResourceStrings.getString(context, R.string.user)}</u>", HtmlCompat.FROM_HTML_MODE_LEGACY)
    view.findViewById<TextView>(R.id.fullNameTextView).text = markerData.properties?.title ?: "-"
    view.findViewById<TextView>(R.id.aliasTextView).text = markerData.properties?.aliasName ?: "-"
    view.findViewById<TextView>(R.id.phoneNumberTextView).text = markerData.properties?.phoneNumber ?: "-"

    return view
}
