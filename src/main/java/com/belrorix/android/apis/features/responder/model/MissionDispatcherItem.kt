/*
 * Holds one dispatcher record tied to an incident. Gson fills it from JSON, and each
 * @SerializedName maps a PascalCase key onto a property. The class has no behavior beyond
 * data-class equality, hashing and copy.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName
import java.sql.Date

/**
 * Every property is nullable because Gson sets fields without running this constructor, so a
 * missing key leaves null and does not break a non-null check. TimeStamp is typed as
 * java.sql.Date, so Gson reads it with its SQL date adapter.
 */
data class MissionDispatcherItem(

        @SerializedName("IncidentID")
        val incidentID: Long?,

        @SerializedName("OrgId")
        val orgId: Int?,

        @SerializedName("DispatcherId")
        val dispatcherId: Long?,

        @SerializedName("DispatcherType")
        val dispatcherType: Int?,

        @SerializedName("DispatcherTypeName")
        val dispatcherTypeName: String?,

        @SerializedName("ActiveOwner")
        val activeOwner: Boolean?,

        @SerializedName("TimeStamp")
        val timeStamp: Date?,

        @SerializedName("DispatcherFirstName")
        val dispatcherFirstName: String?,

        @SerializedName("DispatcherLastName")
        val dispatcherLastName: String?,

        @SerializedName("DispatcherPhoneNumber")
        val dispatcherPhoneNumber: String?,

        @SerializedName("DispatcherDispatchName")
        val dispatcherDispatchName: String?

)
