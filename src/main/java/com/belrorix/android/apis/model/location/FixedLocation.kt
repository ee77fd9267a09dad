/*
 * Wraps a location that is set for us rather than read, always marked not real with provider
 * "Fixed", and converts it to and from JSON. fromJsonStr parses into a fresh instance and returns
 * it only when isValid accepts its provider and coordinates.
 */
package com.belrorix.android.apis.model.location

import android.location.Location
import com.belrorix.android.apis.model.location.locationdrivers.NFProvidedLocation
import time.Clock
import json.JsonObjectBuilder
import json.JsonParser
import json.JsonSerializable
import org.json.JSONObject

/**
 * Implements a "Fixed" location as an extension of an NFProvidedLocation
 *
 * We call a "Fixed" location a location that is set for us rather than read from the phone,
 * so it is never marked as a real location.
 */
class FixedLocation : NFProvidedLocation,
                      JsonSerializable
{

	constructor(location: Location)
			:super(location)
	{
		super.setReal(false)
		super.setProvider("Fixed")
		address = ""
	}

	constructor(provider: String): super(provider)
	{
		super.setReal(false)
		super.setProvider("Fixed")
		address = ""
	}

	// A missing latitude or longitude is parsed as -1000.0, which lies outside -720..720, so it
	// fails here. A missing provider key is parsed as "", which is blank and also fails.
	fun isValid(): Boolean {
		return (provider!=null && !provider!!.isBlank()
						&& longitude in -720.0..720.0
						&& latitude in -720.0..720.0)
	}


	private var address: String

	companion object {
		internal fun asJsonStr(location: Location): String {
			val fl = FixedLocation(location)
					.toJson().toString()
			return fl
		}

		/**
		 * Returns null rather than an invalid instance, for example for JSON that lacks Latitude.
		 */
		internal fun fromJsonStr(from: String?): FixedLocation? {
			val fl = FixedLocation(PROVIDER).fromJson(JsonParser(from))
			return if (fl.isValid()) fl else null
		}


		private const val ADDRESS = "Address"
		private const val TIME_STAMP = "TimeStamp"
		private const val LONGITUDE = "Longitude"
		private const val LATITUDE = "Latitude"
		/**
		 * Used both as the JSON key that holds the provider and as the provider name of
		 * fromJsonStr's starting instance.
		 */
		private const val PROVIDER = "Fixed"
		private const val INVALID_COORDINATE = -1000.0
	}

	override fun toJson(): JSONObject {
		return JsonObjectBuilder()
				.putStringOptional(PROVIDER, provider)
				.putNumber(LATITUDE, latitude)
				.putNumber(LONGITUDE, longitude)
				.putNumber(TIME_STAMP, time)
				.putStringOptional(ADDRESS, address)
				.getJson()
	}

	override fun fromJson(jsonParser: JsonParser): FixedLocation {
		provider = jsonParser.optString(PROVIDER, "")
		latitude = jsonParser.getDouble(LATITUDE, INVALID_COORDINATE)
		longitude = jsonParser.getDouble(LONGITUDE, INVALID_COORDINATE)
		// A missing TimeStamp falls back to the moment of parsing.
		time = jsonParser.getLong(TIME_STAMP, Clock.now())
		// A missing Address keeps the current value, which is "" for a freshly built instance.
		address = jsonParser.optString(ADDRESS, address) ?: address

		return this
	}

}
