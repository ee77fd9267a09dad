package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Keys must match the JSON names exactly, such as "CommentID" and "Fname".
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
