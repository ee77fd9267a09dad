/*
 * The backend stand-in's calls for SOS and escort (see Backend.kt). An SOS is an "incidents" row whose
 * IncidentDetailsSection says IsSos (Incident/Upsert stores what the app posts; an escort that runs out opens one
 * here), opened by OpenedByUserId; it is open until cancelled (StatusId 100 and above is closed). An "escorts" row is
 * a user's escort: its deadline (ActivationTime), its OriginId and, once it ran out, its SosIncidentId. Times are
 * read from the clock the host's phone runs on (time.Clock): host, phone and stand-in are one machine.
 */
package server

import com.google.gson.JsonObject
import time.Clock
import java.time.Instant

fun sosRoutes(r: Router) {
    r.get("ControlCenter/EmergencyPhone") { json(state.rows("controlCenters").first()) }

    // The SOS that the escort of OriginId turned into, or (OriginId blank) the user's open SOS.
    r.get("Incident/querySOS") {
        val origin = query("OriginId") ?: return@get json(obj("IncidentId" to -1, "Status" to "3"))
        escortsRunOut(state)
        val sos = sosOf(state, userId).lastOrNull { if (origin.isBlank()) isOpen(it) else it["OriginId"]?.asString == origin }
        json(obj("IncidentId" to (sos?.get("IncidentID") ?: -1), "Status" to when {
            sos == null -> "1"
            isOpen(sos) -> "0"
            else -> "2"
        }))
    }

    // Cancels the user's open SOS, with the password and reason the organization asks for (config 302).
    val cancel: Handler = {
        val needs = state.find("OrganizationConfigurations", "ConfigurationId", 302)?.get("ConfigurationValue")?.asString ?: "1"
        val user = state.user(body["userId"]?.asInt)
        when {
            user == null || user["UserId"].asInt != userId -> status(403)
            needs in setOf("1", "3") && body["password"]?.asString != user["Password"].asString -> status(400).setBody("Wrong password")
            needs in setOf("2", "3") && body["reason"]?.takeUnless { it.isJsonNull }?.asString.isNullOrBlank() -> status(400).setBody("A reason is required")
            else -> {
                sosOf(state, userId).filter(::isOpen).forEach {
                    it.addProperty("StatusId", 100)
                    it.add("CancelReason", body["reason"])
                    it.addProperty("ClosedTime", Instant.ofEpochMilli(Clock.now()).toString())
                }
                state.rows("escorts").filter { it["UserId"].asInt == userId }.forEach { state.table("escorts").remove(it) }
                status(200)
            }
        }
    }
    r.post("Incident/CancelSOS", handler = cancel)
    r.post("Incident/CancelSOS2", handler = cancel)

    // Sets the user's escort to run out ActivationDurationInSeconds from now (a running escort keeps its OriginId).
    r.post("Escort/upsert") {
        val data = body.getAsJsonObject("EscortData")
        val user = data["UserId"].asInt
        // An escort that ran out (its SOS opened) is over: a new one starts.
        escortOf(state, user)?.takeIf { it["SosIncidentId"].asLong > 0 }?.let { state.table("escorts").remove(it) }
        val escort = escortOf(state, user) ?: obj("UserId" to user, "OrganizationId" to state.user(user)!!["OrganizationId"],
            "OriginId" to state.newId().toString(), "SosIncidentId" to -1).also { state.table("escorts").add(it) }
        val seconds = data["ActivationDurationInSeconds"].asLong
        escort.addProperty("ActivationDurationInSeconds", seconds)
        escort.addProperty("ActivationTime", Instant.ofEpochMilli(Clock.now() + seconds * 1000).toString())
        escortsRunOut(state)
        json(obj("EscortData" to answer(escort)))
    }
    r.post("Escort/delete") {
        escortOf(state, body.getAsJsonObject("EscortData")["UserId"].asInt)?.let { state.table("escorts").remove(it) }
        status(200)
    }
    r.get("Escort/query") {
        escortsRunOut(state)
        json(obj("Escorts" to listOfNotNull(escortOf(state, query("UserId")?.toInt() ?: userId!!)?.let(::answer))))
    }

    r.get("Assets/UserSOSAssetsQuery") {
        json(obj("PersonalSOSAssets" to state.rows("personalSosAssets").filter { it["UserId"].asString == query("UserId") }))
    }

    // The video session of the organization's OpenTok account (whose own server can't be reached from here).
    r.get("OpenTok/InitSession") {
        val account = state.data["openTok"].asJsonObject
        val session = obj("UserId" to userId, "SessionId" to "session-${state.newId()}", "TokenId" to "token-${state.newId()}")
        state.table("videoSessions").add(session)
        json(obj("apiKey" to account["apiKey"], "apiSecret" to account["apiSecret"], "session" to session))
    }
    r.post("OpenTok/SetArchiveToIncident") { state.table("videoArchives").add(body); status(200) }
}

private fun isOpen(incident: JsonObject) = (incident["StatusId"]?.asInt ?: 1) < 100

/** The user's SOS incidents, oldest first. */
private fun sosOf(state: State, user: Int?) = state.rows("incidents").filter { it["OpenedByUserId"]?.asInt == user && isSos(it) }

private fun escortOf(state: State, user: Int) = state.rows("escorts").firstOrNull { it["UserId"].asInt == user }

private fun deadline(escort: JsonObject) = Instant.parse(escort["ActivationTime"].asString).toEpochMilli()

/** An escort as the app reads it: the reminder is due two minutes before the deadline. */
private fun answer(escort: JsonObject) = escort.deepCopy().apply {
    addProperty("ReminderSent", Clock.now() >= deadline(escort) - 120_000)
    addProperty("SosActivated", escort["SosIncidentId"].asLong > 0)
}

/** An escort past its deadline opens an SOS of its user, once. */
private fun escortsRunOut(state: State) {
    for (escort in state.rows("escorts").filter { it["SosIncidentId"].asLong <= 0 && deadline(it) <= Clock.now() }) {
        val sos = obj("IncidentID" to state.newId(), "OpenedByUserId" to escort["UserId"], "OriginId" to escort["OriginId"],
            "CreatedTime" to Clock.now(), "IncidentDetailsSection" to obj("IsSos" to true, "IncidentDetailsData" to obj("OpenedByClient" to 3)))
        state.table("incidents").add(sos)
        escort.add("SosIncidentId", sos["IncidentID"])
    }
}
