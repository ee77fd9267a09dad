/*
 * Maps numeric asset entity type codes to enum constants, and gives each constant a string
 * resource for its display label.
 */
package com.belrorix.android.apis.subsystems.searchableassets.model

import com.belrorix.android.apis.R

/**
 * The codes are not contiguous, because 7 to 10 have no constant.
 */
enum class AssetEntityType(val value: Int, val stringRes: Int) {
    None(0, R.string.undefined),
    Poi(1, R.string.poi),
    Polygon(2, R.string.polygon),
    IncidentType(3, R.string.incidentType),
    IncidentSosUser(4, R.string.incidentSosUser),
    Dispatcher(5, R.string.dispatcher),
    IncidentCaller(6, R.string.incidentCaller),
    NearBy(11, R.string.nearBy),
    SosDepartment(12, R.string.sosDepartment),
    Incident(13, R.string.incident),
    NearIncident(14, R.string.nearIncident),
    Phone(15, R.string.phone),
    Person(16, R.string.person),
    Address(17, R.string.address),
    Report(18, R.string.report),
    Generic(19, R.string.generic),
    Email(20, R.string.email);

    companion object {
        /**
         * A null or unknown code resolves to None. For example, from(8) and from(null) both give
         * None, while from(13) gives Incident.
         */
        fun from(value: Int?) = if (value != null) entries.firstOrNull { value == it.value } ?: None else None
    }
}
