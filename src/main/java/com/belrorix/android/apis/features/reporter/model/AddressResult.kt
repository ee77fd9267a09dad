/*
 * Models a place or coordinate as a mutable record: Gson fills it from the SerializedName keys,
 * while source and type are set in code. Derived properties combine source, name, address and the
 * two coordinates into display text and into checks on whether a usable position is present.
 * Coordinates equal to UNDEFINED_CORD count as unset, and the companion factories build error,
 * undefined and location-only records.
 */
package com.belrorix.android.apis.features.reporter.model

import android.location.Location
import android.text.TextUtils
import com.google.gson.annotations.SerializedName

data class AddressResult(
    var source: Source = Source.Poi,
    var type: Type = Type.Address,

    @SerializedName("id")
    var placeId: String,

    @SerializedName("POIName")
    var name: String? = null,

    @SerializedName("POIComments")
    var address: String, // Actual Address

    @SerializedName("Longitude")
    var longitude: Double = UNDEFINED_CORD,

    @SerializedName("Latitude")
    var latitude: Double = UNDEFINED_CORD,

    @SerializedName("IconURL")
    var iconUrl: String? = "",

    @SerializedName("IconCodeId")
    val iconCodeId: Long = -1L,

    @SerializedName("Notes")
    var notes: String? = null,

    @SerializedName("Comment")
    var comment: String? = null,

    @SerializedName("Bearing")
    var bearing: Double? = null,

    @SerializedName("Azimuth")
    var azimuth: String? = null,

    @SerializedName("Distance")
    var distance: Double? = null,

    @SerializedName("Building")
    var building: String? = null,

    @SerializedName("Floor")
    var floor: String? = null,

    @SerializedName("Room")
    var room: String? = null,

    @SerializedName("Entrance")
    var entrance: String? = null,

    @SerializedName("Appartment")
    var apartment: String? = null,

    @SerializedName("IntersectionKM")
    var intersectionKM: String? = null,

    @SerializedName("IntersectionNumber")
    var intersectionNumber: String? = null,

    @SerializedName("IntersectionBefore")
    var intersectionBefore: Boolean? = null,

    @SerializedName("Family")
    var family: String? = null,

    @SerializedName("SiteFlank")
    var siteFlank: String? = null,

    @SerializedName("RoadDirection")
    var roadDirection: String? = null,

    @SerializedName("RoadName")
    var roadName: String? = null,
) {
    // An Empty source gives an empty string. Otherwise name and address are joined, e.g. "Cafe"
    // and "Main St 5" give "Cafe, Main St 5". If both are missing, the text falls back to the
    // coordinates.
    val formattedAddress: String
        get() {
            return when (source) {
                Source.Empty -> ""
                else -> {
                    when {
                        // TextUtils.isEmpty treats null and empty text alike, so a null name
                        // counts as missing here.
                        TextUtils.isEmpty(name) && !TextUtils.isEmpty(address) -> address
                        !TextUtils.isEmpty(name) && TextUtils.isEmpty(address) -> name ?: ""
                        !TextUtils.isEmpty(name) && !TextUtils.isEmpty(address) -> "$name, $address"
                        else -> {
                            // Coordinates print latitude first, e.g. "32.1, 34.8"; if either one
                            // is unset, the result is empty.
                            if(latitude != UNDEFINED_CORD && longitude != UNDEFINED_CORD){
                                "$latitude, $longitude"
                            }else{
                                ""
                            }
                        }
                    }
                }
            }
        }

    // True only for Poi, Google or Asset sources whose coordinates are both set and nonzero, so a
    // LatLong record from location() is never completed.
    val isCompleted: Boolean
        get() {
            return when (source) {
                Source.Poi, Source.Google, Source.Asset -> {
                    when {
                        longitude == UNDEFINED_CORD -> false
                        latitude == UNDEFINED_CORD || longitude == 0.0 || latitude == 0.0 -> false
                        else -> true
                    }
                }
                else -> false
            }
        }

    // Applies the same coordinate test as isCompleted to every source except Empty, which counts
    // as empty outright; e.g. error() has -1.0 coordinates, so it is empty.
    val isEmpty: Boolean
        get() = when (source) {
            Source.Empty -> true
            else -> when {
                longitude == UNDEFINED_CORD -> true
                latitude == UNDEFINED_CORD || longitude == 0.0 || latitude == 0.0 -> true
                else -> false
            }
        }
    // Short form for logs: source name, place id, name, then longitude before latitude.
    override fun toString(): String {
        return "{ ${source.name} $placeId, $name, $longitude, $latitude }"
    }

    enum class Type (val code: Int) {
        Address(66),
        Road(68),
        POI(67),
        Undefined(-1)
    }
    enum class Source {
        Poi,
        Asset,
        Google,
        LatLong,
        Undefined,
        Empty,
        Error
    }
    companion object {
        private const val LOG_TAG = "AddressResult"
        /**
         * Marks an unset coordinate; it is the constructor default and what the factories pass.
         */
        private const val UNDEFINED_CORD: Double = -1.0
        /**
         * A null argument falls back to Error, and the texts are empty with both coordinates
         * unset, so isEmpty is true and isCompleted is false.
         */
        fun error(source: Source? = Source.Error): AddressResult {
            return AddressResult(source ?: Source.Error, Type.Undefined,"", "", "", UNDEFINED_CORD, UNDEFINED_CORD)
        }
        fun undefined(source: Source? = Source.Undefined): AddressResult {
            return AddressResult(source ?: Source.Undefined, Type.Undefined, "", "",  "", UNDEFINED_CORD, UNDEFINED_CORD)
        }
        /**
         * Copies the coordinates of an Android Location with empty name and address, so
         * formattedAddress shows them; a null source gives Undefined, not LatLong.
         */
        fun location(source: Source? = Source.LatLong, location: Location): AddressResult {
            return AddressResult(source ?: Source.Undefined, Type.Undefined,"", "", "", location.longitude, location.latitude)
        }
    }
}
