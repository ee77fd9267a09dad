/*
 * Parses a JSON payload into an array of escort records and can turn each record back into JSON.
 * Missing fields take fixed defaults instead of failing. Identity and timing fields are read-only
 * after parsing, while the reminder, SOS and origin fields can be changed later.
 */
package com.belrorix.android.apis.model.panic

import app.date.IsoDateUtils
import json.JsonObjectBuilder
import json.JsonUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

class EscortStatusDescriptors {

	val records: Array<Record>

	val isEmpty
		get() = records.isEmpty()

	/**
	 * DUMMY holds an empty Escorts array, so this gives no records and isEmpty is true.
	 */
	constructor() : this(DUMMY)

	constructor(json: JSONObject) {
		// Tries the Escorts array first, then wraps a single EscortData object in a one-element
		// array, and falls back to an empty array when neither key is present.
		records = json.optJSONArray("Escorts")
			?.let { JsonUtils.mapObjects(it, ::Record) }
			?.toTypedArray()
			?: json.optJSONObject("EscortData")?.let { arrayOf(Record(it)) }
			?: arrayOf()
	}

	class Record {

		val userId: Long
		val orgId: Long
		val activationDurationSec: Long
		val deadline: Date?

		var reminderSent: Boolean
		var sosActivated: Boolean
		var sosIncidentId: Long
		var originId: String

		constructor(json: JSONObject) {
			userId = json.optLong("UserId", -1)
			orgId = json.optLong("OrganizationId", 2)
			activationDurationSec = json.optLong("ActivationDurationInSeconds", 3)
			deadline = IsoDateUtils.parseIsoDate(json.optString("ActivationTime"))

			reminderSent = json.optBoolean("ReminderSent", false)
			sosActivated = json.optBoolean("SosActivated", false)
			sosIncidentId = json.optLong("SosIncidentId", -1)
			originId = json.optString("OriginId", "")
		}

		fun asJson(): JSONObject = JsonObjectBuilder(
			"UserId" to userId,
			"OrganizationId" to orgId,
			"ActivationDurationInSeconds" to activationDurationSec,
			"ActivationTime" to deadline?.toIso(),
			"ReminderSent" to reminderSent,
			"SosActivated" to sosActivated,
			"SosIncidentId" to sosIncidentId,
		).getJson()

	}

	companion object {

		val DUMMY =
			JSONObject().put("Escorts", JSONArray())

	}

}
