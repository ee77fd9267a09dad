/*
 * Holds one mission status entry as Gson maps it, with the status text in full and short forms,
 * the reporting user, and icon references.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName
import java.sql.Date

/**
 * statusTime uses java.sql.Date, unlike the java.util.Date in MobileUserLocation, and iconCodeId
 * is the only nullable field.
 */
data class MobileUsersMissionsStatus(
    @SerializedName("StatusID") val statusID: Int,
    @SerializedName("StatusDesc") val statusDesc: String,
    @SerializedName("StatusTime") val statusTime: Date,
    @SerializedName("IsDynamic") val isDynamic: Boolean,
    @SerializedName("IconCodeId") val iconCodeId: Int?,
    @SerializedName("ReportedBy") val reportedBy: Long,
    @SerializedName("ReportedByUserName") val reportedByUserName: String,
    @SerializedName("IconUrl") val iconUrl: String,
    @SerializedName("StatusDescShort") val statusDescShort: String,

    )
