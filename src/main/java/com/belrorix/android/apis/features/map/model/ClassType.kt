/*
 * Maps item type strings to enum constants.
 */
package com.belrorix.android.apis.features.map.model

enum class ClassType(val value: String) {
        Mission("mission"),
        Incident("incident"),
        Responder("responder"),
        User("user"),
        Unit("unit"),
        Asset("asset"),
        POI("poi"),
        Unknown("unknown"),
        ;
        companion object {
            /**
             * Matching is exact and case-sensitive, so null or any unmatched string, such as
             * "Incident", gives Unknown.
             */
            fun fromValue(value: String?): ClassType {
                return values().find { it.value == value } ?: Unknown
            }
        }
}
