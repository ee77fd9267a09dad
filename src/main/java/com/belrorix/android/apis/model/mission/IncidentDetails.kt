/*
 * Holds one incident's server-reported state, plus an expiration time derived from the remaining
 * seconds through Clock.afterSeconds. Locally built instances are marked inferred, and
 * updateFromJson overwrites every field and clears that flag.
 */
package com.belrorix.android.apis.model.mission

import app.date.IsoDateUtils
import time.Clock
import org.json.JSONObject

class IncidentDetails() {

    var expirationTime : Long = 0
    var incidentId: Long = 0
    var remainingTimeInSec : Long = 0
    var lastStatusId: Int = 0
    private var lastStatusTime : String = ""
    var isInferred: Boolean = true

    constructor(incidentId: Long, remainingTimeInSec: Long): this() {
        this.remainingTimeInSec = remainingTimeInSec
        this.incidentId = incidentId
        this.lastStatusId = 100
        this.lastStatusTime = IsoDateUtils.formatIsoUtc(Clock.now())
        this.expirationTime = Clock.afterSeconds(remainingTimeInSec)
        this.isInferred = true
    }

    fun isValid() : Boolean {
        // A no-arg instance has id 0 and status 0, so it stays invalid until both are set;
        // updateFromJson's -1 defaults for a missing IncidentId or LastStatusId also fail here.
        return incidentId > 0 && lastStatusId > 0
    }

    override fun toString(): String {
        return "CurrDetails(expirationTime=$expirationTime, incidentId=$incidentId," +
                " remainingTimeInSec=$remainingTimeInSec, lastStatusId=$lastStatusId," +
                " lastStatusTime='$lastStatusTime')"
    }

    fun updateFromJson(jsonObject: JSONObject): IncidentDetails {
        incidentId = jsonObject.optLong("IncidentId", -1)
        // A missing RemainingTimeInSec defaults to Int.MAX_VALUE seconds, so expirationTime lands
        // far in the future instead of now.
        remainingTimeInSec = jsonObject.optInt("RemainingTimeInSec", Int.MAX_VALUE).toLong()
        lastStatusId = jsonObject.optInt("LastStatusId", -1)
        lastStatusTime = jsonObject.optString("LastStatusTime")
        expirationTime = Clock.afterSeconds(remainingTimeInSec)
        isInferred = false
        return this
    }
}
