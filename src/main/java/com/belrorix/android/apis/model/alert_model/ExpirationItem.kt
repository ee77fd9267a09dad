/*
 * Pairs an incident's details with the expiration event reported for it.
 */
package com.belrorix.android.apis.model.alert_model

import com.belrorix.android.apis.model.mission.IncidentDetails

internal data class ExpirationItem constructor(val incident: IncidentDetails, val event: IncidentExpirationManager.Event)
