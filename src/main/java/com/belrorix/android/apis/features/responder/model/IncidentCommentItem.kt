package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName
import java.sql.Date

/**
 * Keys must match the JSON names exactly, such as "CommentID" and "Fname". Time is a
 * java.sql.Date, so the Gson setup in use must be able to parse the date text into that type.
 */
data class IncidentCommentItem(
    @SerializedName("CommentID")
    val commentID: Int?,
    @SerializedName("MobileUserId")
    val mobileUserId: Int?,
    @SerializedName("Comment")
    val comment: String?,
    @SerializedName("Time")
    val time: Date?,
    @SerializedName("Fname")
    val fname: String?,
    @SerializedName("Lname")
    val lname: String?,
    @SerializedName("UserName")
    val userName: String?,
    @SerializedName("CommentSource")
    val commentSource: String?,
    @SerializedName("CommentsPushedToUsers")
    val commentsPushedToUsers: Boolean?,
    @SerializedName("NumberOfReads")
    val numberOfReads: Int?,
    @SerializedName("MissionId")
    val missionId: Long?,
    @SerializedName("AssignedId")
    val assignedId: String?
)
