/*
 * The backend stand-in's calls from sign-in to the dashboard (see Backend.kt): the OAuth grant, the
 * login, the user's details and configurations, and what the main screen asks for first.
 */
package server

import com.google.gson.JsonObject
import java.util.Base64

fun signInRoutes(r: Router) {
    // The OAuth grant: Basic "user;password"; a wrong pair is answered with the server's login error, not a status.
    r.post("OAuth/AccessToken", open = true) {
        if (form["grant_type"] != "password2") return@post null
        val (name, secret) = String(Base64.getDecoder().decode(request.getHeader("Authorization")!!.removePrefix("Basic").trim()))
            .split(';', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        val user = state.find("users", "UserName", name)
        if (user == null || user["Password"].asString != secret) {
            return@post json(obj("Error" to obj("LoginErrorType" to 1)))
        }
        json(obj("access_token" to state.issueToken(user["UserId"].asInt), "LoginUrl" to request.getHeader("Host"),
            "ServerName" to state.data["organization"].asJsonObject["ServerName"].asString, "IsLoggedin" to false))
    }
    r.post("User/Login") { json(obj("MobileUser" to mobileUser(user!!))) }
    r.post("User/QueryUsers") {
        json(array(listOfNotNull(state.user(body["UserId"]?.asInt ?: userId)?.let(::mobileUser))))
    }
    r.get("User/Configurations2") {
        json(obj("OrganizationConfigurations" to state.table("OrganizationConfigurations"),
            "CodeTableDataItems" to state.table("CodeTableDataItems"), "General" to state.table("General")))
    }
    r.get("Locations/GetOrgLocationSettings") { json(obj("LocationSettingEntities" to state.table("LocationSettingEntities"))) }
    // The statuses, each icon at this server's address (the seed names its path).
    r.get("User/GetStatusesTypes") {
        val statuses = state.data["statuses"]?.deepCopy() ?: return@get json(obj("Items" to listOf<Any>()))
        statuses.asJsonObject["Items"].asJsonArray.flatMap { it.asJsonObject["Items"].asJsonArray }.map { it.asJsonObject }
            .filter { it["IconUrl"]?.asString?.startsWith("/") == true }
            .forEach { it.addProperty("IconUrl", "${request.requestUrl!!.scheme}://${request.getHeader("Host")}${it["IconUrl"].asString}") }
        json(statuses)
    }
    r.get("MobileApp/SupportedVersions") { json(obj("Items" to state.table("versions"))) }
    // What the user posts of themselves (a duty state, a unit, a token, a location) is held on the user, so it reads back.
    r.post("User/UpsertUser") {
        val self = user!!
        body.entrySet().filter { (key, value) -> key != "User" && key != "UserId" && !value.isJsonObject }.forEach { (key, value) -> self.add(key, value) }
        body["User"]?.takeIf { it.isJsonObject }?.let { merge(self, it.asJsonObject.deepCopy().apply { remove("UserId") }) }
        json(obj("MobileUser" to mobileUser(self), "UserId" to userId, "ErrorId" to 0))
    }
    r.post("MobileApp/UpsertWakeupCall") { state.table("wakeupCalls").add(body.deepCopy()); status(200) }
    r.get("KeepAlive/Check") { status(200) }
    r.get("Quota/QueryUserQuota") {
        val items = state.rows("quotas").filter { it["UserId"].asInt == userId }.map { quota ->
            val used = state.rows("incidents").count { it["OpenedByUserId"]?.asInt == userId && !isSos(it) }
            val total = quota["Total"].asInt
            quota.deepCopy().apply {
                addProperty("Used", used); addProperty("UsageRatio", if (total > 0) used * 100 / total else 0)
                addProperty("OrganizationId", user!!["OrganizationId"].asInt); addProperty("ProfileId", user!!["ProfileId"].asInt)
            }
        }
        json(obj("Items" to items))
    }
    // The user's tasks: the open incidents assigned to them or that they reported, newest first.
    r.get("MobileApp/QueryDashboard") {
        val me = query("MobileUserId")?.toIntOrNull() ?: userId
        val tasks = state.rows("incidents").filter { incident ->
            !isSos(incident) && incident["Closed"]?.asBoolean != true &&
                (incident["OpenedByUserId"]?.asInt == me || incident["AssignedUserIds"]?.asJsonArray?.any { it.asInt == me } == true)
        }.sortedByDescending { it["IncidentID"].asLong }.map { incident ->
            val data = details(incident)
            obj("DashboardQueryResponseItemType" to 1, "IncidentId" to incident["IncidentID"],
                "IncidentKindName" to (incident["IncidentKindName"]?.asString ?: "Incident"),
                "Latitude" to data?.get("Latitude"), "Longitude" to data?.get("Longtitude"),
                "CreatedDateTime" to java.time.Instant.ofEpochMilli(incident["CreatedTime"]?.asLong ?: 0).toString())
        }
        json(obj("DashboardQueryResponseItems" to tasks))
    }
    // What lies in the asked box: POIs, open incidents and the users whose location is known.
    r.get("MobileApp/QueryDashboardMap") {
        val box = listOf("NorthEastCornerLat", "NorthEastCornerLong", "SouthWestCornerLat", "SouthWestCornerLong").map { query(it)?.toDoubleOrNull() }
        fun inBox(lat: Double?, lng: Double?) = lat != null && lng != null && (box.any { it == null } ||
            lat in box[2]!!..box[0]!! && lng in box[3]!!..box[1]!!)
        val pois = state.rows("pois").filter { inBox(it["Latitude"]?.asDouble, it["Longitude"]?.asDouble) }
        val incidents = state.rows("incidents").filter { !isSos(it) && it["Closed"]?.asBoolean != true }
            .filter { inBox(details(it)?.get("Latitude")?.asDouble, details(it)?.get("Longtitude")?.asDouble) }
            .map { obj("IncidentID" to it["IncidentID"], "IncidentKindName" to (it["IncidentKindName"]?.asString ?: "Incident"),
                "Latitude" to details(it)!!["Latitude"], "Longitude" to details(it)!!["Longtitude"]) }
        val users = state.rows("users").filter { inBox(it["LocationLatitude"]?.asDouble, it["LocationLongtitude"]?.asDouble) }
            .map { obj("UserId" to it["UserId"], "UserName" to it["UserName"], "Latitude" to it["LocationLatitude"], "Longitude" to it["LocationLongtitude"]) }
        json(obj("Pois" to pois, "DashboardIncidents" to incidents, "NumOfIncidentsInArea" to incidents.size, "DashboardMobileUsers" to users))
    }
    r.get("User/GetUserPushNotificationsCount") {
        val me = query("MobileUserId")?.toIntOrNull() ?: userId
        json(state.rows("notifications").count { it["MobileUserId"]?.asInt == me && it["IsReadNotification"]?.asBoolean != true })
    }
    // The home screen of the asking user's profile ("homeScreens"), with its tiles from the seed's "homeScreenButtons".
    r.get("MobileHomeScreen/Query") {
        val profile = state.user(query("UserId")?.toIntOrNull() ?: userId)?.get("ProfileId")
        json(obj("Items" to state.rows("homeScreens").filter { it["ProfileId"] == profile }.map { home ->
            val types = home["ButtonTypeIds"].asJsonArray.map { it.asInt }
            obj("_id" to home["_id"], "OrganizationId" to home["OrganizationId"], "ProfileId" to profile,
                "Buttons" to state.rows("homeScreenButtons").filter { it["ButtonTypeId"].asInt in types })
        }))
    }
}

private fun details(incident: JsonObject) = incident["IncidentDetailsSection"]?.asJsonObject?.get("IncidentDetailsData")?.asJsonObject

fun isSos(incident: JsonObject) = incident["IncidentDetailsSection"]?.asJsonObject?.get("IsSos")?.asBoolean == true

/** The user as the server describes it: everything the seed holds but the password. */
fun mobileUser(user: JsonObject): JsonObject = user.deepCopy().apply { remove("Password") }
