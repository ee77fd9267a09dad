/*
 * The backend stand-in's calls for incidents and push (see Backend.kt). An "incidents" row is plain: IncidentID,
 * IncidentKindName, Description, LocationDisplayName, Latitude, Longitude, PriorityLevel, CreatedTime (epoch ms),
 * Closed (true once closed), AssignedUserIds [user ids] and UserStatuses {"<user id>": the user's status in it}; a
 * reported one has its place in IncidentDetailsSection as the app posted it. Query3 answers rows in its own shape; a
 * status the app sets is the user's status that later queries read. A "notifications" row is a user's push notification as GetUserPushNotifications
 * lists it, with MobileUserId and OrganizationId; the app's update marks it read.
 */
package server

import com.google.gson.JsonObject
import java.time.Instant

fun incidentRoutes(r: Router) {
    // One incident (IncidentId), the open incidents assigned to a user (MobileUserId), or every open one.
    val query3: Handler = {
        val id = query("IncidentId")
        val user = query("MobileUserId")
        val rows = state.rows("incidents").filter { row ->
            if (id != null) row["IncidentID"].asString == id
            else row["Closed"]?.asBoolean != true && (user == null || user in assigned(row))
        }
        json(obj("IncidentQueryResponses" to rows.map { query3Item(state, it) }, "Total" to rows.size))
    }
    r.get("incident/Query3", handler = query3)
    r.get("incident/DynamicQuery3", handler = query3)
    r.post("incident/SetIncidentStatus") {
        val incident = state.find("incidents", "IncidentID", body["IncidentId"].asLong)
            ?: return@post json(obj("StatusUpdateErrorCode" to 1, "ErrorMessage" to "No such incident", "IncidentId" to body["IncidentId"]))
        val user = body["UserId"].asString
        if (user !in assigned(incident)) incident.getAsJsonArray("AssignedUserIds")?.add(user.toInt())
            ?: incident.add("AssignedUserIds", array(listOf(user.toInt())))
        (incident.getAsJsonObject("UserStatuses") ?: JsonObject().also { incident.add("UserStatuses", it) }).add(user, body["StatusId"])
        val report = body.deepCopy().apply { addProperty("StatusReportingId", state.newId()); addProperty("Time", Instant.now().toString()) }
        state.table("incidentStatuses").add(report)
        json(obj("StatusReportingId" to report["StatusReportingId"], "StatusUpdateErrorCode" to -1, "ErrorMessage" to "", "IncidentId" to body["IncidentId"]))
    }
    // The user's last status in each incident asked for (in every incident assigned to the user when none is named).
    r.post("incident/IncidentStateForMobile") {
        val user = body["UserId"].asString
        val asked = body.getAsJsonArray("IncidentIDs")?.map { it.asString }.orEmpty()
        json(obj("IncidentStates" to state.rows("incidents")
            .filter { user in assigned(it) && (asked.isEmpty() || it["IncidentID"].asString in asked) }
            .map { row ->
                val id = row["IncidentID"].asLong
                val last = state.rows("incidentStatuses").lastOrNull { it["IncidentId"].asLong == id && it["UserId"].asString == user }
                obj("IncidentId" to id, "LastStatusId" to row.getAsJsonObject("UserStatuses")?.get(user),
                    "LastStatusTime" to (last?.get("Time")?.asString ?: time(row)))
            }))
    }
    r.post("Locker/Release") { state.table("releasedLocks").add(body["Item"]); status(200) }
    r.post("Ack/Set") { state.table("acks").add(body.deepCopy().apply { addProperty("UserId", userId) }); status(200) }
    // The user's unread notifications.
    r.get("User/GetUserPushNotifications") {
        val user = query("MobileUserId") ?: userId.toString()
        val rows = state.rows("notifications").filter { it["MobileUserId"].asString == user && !it["IsReadNotification"].asBoolean }
        json(obj("OrganizationId" to state.user(user.toInt())?.get("OrganizationId"), "MobileUserId" to user.toLong(),
            "PushMethodId" to (state.user(user.toInt())?.get("MethodId") ?: 0), "PushNotificationCount" to rows.size,
            "PushNotifications" to rows.map { row -> obj(*listOf("Id", "OperationId", "Payload", "SentTime", "IsReadNotification").map { it to row[it] }.toTypedArray()) }))
    }
    r.post("User/UpdateUserPushNotification") {
        for (update in body.getAsJsonArray("PushNotificationsToUpdate").map { it.asJsonObject }) {
            state.find("notifications", "Id", update["Id"].asLong)?.takeIf { it["MobileUserId"] == update["MobileUserId"] }?.apply {
                add("IsReadNotification", update["IsReadNotification"]); add("IsOldNotification", update["IsOldNotification"])
            }
        }
        status(200)
    }
}

private fun time(incident: JsonObject) = Instant.ofEpochMilli(incident["CreatedTime"]?.asLong ?: 0).toString()

private fun assigned(incident: JsonObject) = incident.getAsJsonArray("AssignedUserIds")?.map { it.asString }.orEmpty()

/** An incident as Query3 describes it: its details (with the row's own keys), its users and their statuses. */
private fun query3Item(state: State, incident: JsonObject) = obj(
    "IncidentDetailsSection" to obj("IncidentDetailsData" to incident.deepCopy().apply {
        val posted = incident["IncidentDetailsSection"]?.asJsonObject?.get("IncidentDetailsData")?.asJsonObject
        addProperty("StatusId", if (incident["Closed"]?.asBoolean == true) 250 else 1)
        addProperty("MissionTime", time(incident))
        add("Location", obj("Coordinates" to obj("Latitude" to (incident["Latitude"] ?: posted?.get("Latitude")),
            "Longitude" to (incident["Longitude"] ?: posted?.get("Longtitude")))))
    }),
    "UsersActiveInIncident" to assigned(incident).map { id ->
        obj("UserId" to id.toLong(), "UserName" to state.user(id.toInt())?.get("UserName"),
            "userStatus" to incident.getAsJsonObject("UserStatuses")?.get(id), "IsActiveInMission" to true)
    },
    "IncidentCommentSection" to obj("LastIncidentCommentItem" to obj("Comment" to incident["LastComment"])))

/**
 * A push the server sends the user (the start host's `push` step hands its data here as the phone gets it): kept in the
 * user's notifications, unread, with its operation, its incident and the incident's kind and place as its text.
 */
fun State.pushSent(userId: Long, data: Map<String, String>) = synchronized(this) {
    val org = user(userId.toInt())?.get("OrganizationId")
    val incident = find("incidents", "IncidentID", data["incidentId"])
    val text = incident?.let { listOfNotNull(it["IncidentKindName"]?.asString, it["LocationDisplayName"]?.asString).joinToString(" at ") }
    val payload = obj("data" to obj("operationId" to data["operationId"], "organizationId" to org, "incidentId" to data["incidentId"]?.toLongOrNull()),
        "notification" to obj("body" to text))
    table("notifications").add(obj("Id" to newId(), "MobileUserId" to userId, "OrganizationId" to org, "OperationId" to data["operationId"]?.toLongOrNull(),
        "SentTime" to Instant.now().toString(), "IsReadNotification" to false, "Payload" to payload.toString()))
}
