package com.belrorix.android.apis.model.alert_model

enum class AlertSoundType(val kindIdInServer: Int, val isDing:Boolean = true) {
    NONE(-1),
    SILENCE(0),
    NEW_INCIDENT(1,false),
    NEW_INCIDENT_SNOOZING(2,false), // repeated reminder while an incident is still alarming
    INCIDENT_UPDATED(3),
    INCIDENT_CLOSED(4),
    NEW_MESSAGE(5), // a single ding for a new message
    NEW_MESSAGE_SNOOZING(6), // a repeated ding for pending priority messages

    // differentiate among priority levels for new incidents
    NEW_INCIDENT_P1(7,false),
    NEW_INCIDENT_P2(8,false),
    NEW_INCIDENT_P3(9,false),
    NEW_INCIDENT_P4(10,false),
    NEW_INCIDENT_P5(11,false),
    NEW_MESSAGE_P1(12,true),

    ;

    companion object {
        @JvmStatic
        fun actualValues() : Array<AlertSoundType>  = values().copyOfRange(2,values().size)

        private val incidentPriorityLookupTable = arrayOf(NEW_INCIDENT, NEW_INCIDENT_P1, NEW_INCIDENT_P2, NEW_INCIDENT_P3, NEW_INCIDENT_P4, NEW_INCIDENT_P5)

        /**
         * Priority 0 maps to NEW_INCIDENT and 1 to 5 map to P1 to P5. Negative or larger values
         * fall back to NEW_INCIDENT.
         */
        fun forIncidentPriority(priority: Int) = incidentPriorityLookupTable.getOrNull(priority) ?: NEW_INCIDENT

    }
}
