/*
 * Holds a guarded location, its alert proximity and an atomic guard state, and writes them to and
 * reads them from JSON under short keys. fromJson fills in only a Location that is already set.
 */
package com.belrorix.android.apis.model.location

import android.location.Location
import json.JsonObjectBuilder
import json.JsonParser
import json.JsonSerializable
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicReference

/**
 * Describes a guarded location: the location itself, the proximity at which to alert
 * and the state of the guard, serialisable to and from JSON.
 */
abstract class LocationGuardDescriptor
	: JsonSerializable
{

	enum class State {
		IDLE,
		ARMED,
		BEING_REPORTED,
		ALREADY_REPORTED
	}

	// The AtomicReference lets the state be read and set from different threads; it starts as
	// IDLE.
	val state = AtomicReference(State.IDLE)

	var location: Location? = null
	var alertProximity: Float = 0f


	constructor()


	constructor(location: Location?, alertProximity: Float) {
		this.location = location
		this.alertProximity = alertProximity
	}

	override fun toJson(): JSONObject {
		// With no location the result is an empty JSON object, so proximity and state are not
		// written either.
		val loc = location ?: return JSONObject()

		return JsonObjectBuilder()
				.putNumber(LAT, loc.latitude)
				.putNumber(LON, loc.longitude)
				.putNumber(ACC, loc.accuracy.toDouble())
				.putNumber(PROXIMITY, alertProximity.toDouble())
				.putStringOptional(STATE_NAME, state.get().name)
				.getJson()
	}

	/**
	 * @param jsonParser the dataSource
	 * @return self in a fluent style
	 */
	override fun fromJson(jsonParser: JsonParser) = apply {
		// When location is null, latitude, longitude and accuracy are dropped, while proximity and
		// state are still read. Missing numbers become -999.0.
		val l = location
		l?.latitude = jsonParser.getDouble(LAT, -999.0)

		l?.longitude = jsonParser.getDouble(LON, -999.0)

		l?.accuracy = jsonParser.getDouble(ACC, -999.0).toFloat()
		alertProximity = jsonParser.getDouble(PROXIMITY, -999.0).toFloat()

		// A missing state name falls back to IDLE, and an unknown one, which makes valueOf throw,
		// is also mapped to IDLE.
		state.set(try {
			State.valueOf(jsonParser.getStringOrDefault(STATE_NAME, State.IDLE.name))
		} catch (ignored: Exception) {
			State.IDLE
		})
	}

	companion object {
		private const val LAT = "lat"
		private const val LON = "lon"
		private const val ACC = "acc"
		private const val PROXIMITY = "proximity"
		private const val STATE_NAME = "state"
	}


}
