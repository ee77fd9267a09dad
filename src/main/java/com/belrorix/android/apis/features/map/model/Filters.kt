/*
 * Mutable, nullable visibility flags for the map's layers; every flag defaults to true.
 */
package com.belrorix.android.apis.features.map.model

data class Filters(
    var showIncidents: Boolean? = true,
    var showResponder: Boolean? = true,
    var showUsers: Boolean? = true,
    var showUnits: Boolean? = true,
    var showAssets: Boolean? = true,
    var showPois: Boolean? = true
    )
