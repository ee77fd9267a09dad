/*
 * The backend stand-in's calls for the app's background work (see Backend.kt): location reports (the last one
 * becomes the user's location, which User/QueryUsers reads back), beacon readouts, keep-alives, wake-up calls
 * cancelled, the proximity e-mail, and the proximity almanac (the exposure sites the server lists, at the address
 * org config 252 gives).
 */
package server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.Instant

fun backgroundRoutes(r: Router) {
    // One report, or a beacon readout (the app posts both to Locations/Update, told apart by their fields).
    r.post("Locations/Update") {
        if (body.has("BeaconsLocations")) return@post status(200).also { state.table("beaconReadouts").add(body.deepCopy()) }
        located(this, listOf(body))
    }
    r.post("Locations/UpdateBulk") { located(this, body.getAsJsonArray("LocationSetRequests").map { it.asJsonObject }) }
    r.post("MobileApp/KeepAlive2") {
        state.table("keepAlives").add(body.deepCopy().apply { addProperty("Time", Instant.now().toString()) })
        status(200)
    }
    r.post("MobileApp/DeleteWakeupCall") {
        val external = body["MobileUsersPushRequestExternalId"]?.asString
        state.table("wakeupCalls").removeAll { call ->
            call.asJsonObject["MobileUserId"]?.asInt == body["MobileUserId"]?.asInt &&
                (external == null || call.asJsonObject["MobileUsersPushRequestExternalId"]?.asString == external)
        }
        status(200)
    }
    r.post("user/SendUserEmail") {
        state.table("emails").add(obj("UserId" to (query("m_userId") ?: userId), "Text" to text))
        println("[backend] e-mail to user ${query("m_userId") ?: userId}: ${runCatching { JsonParser.parseString(text).asString }.getOrDefault(text)}")
        status(200)
    }
    // The almanac: the exposure sites, as the app reads them (times in seconds); a plain file, fetched without a token.
    r.get("Proximity/Almanac", open = true) { json(state.table("exposures")) }
}

/** Stores the reports; the newest becomes the user's location, and the answer is the server's word on it (no alert, no address). */
private fun located(call: Call, reports: List<JsonObject>) = with(call) {
    reports.forEach { state.table("locations").add(it.deepCopy().apply { addProperty("Id", state.newId()) }) }
    val newest = reports.minByOrNull { it["AgeInSeconds"]?.asLong ?: 0 }
    val self = state.user(newest?.get("MobileUserId")?.asInt ?: userId)
    if (newest != null && self != null) {
        self.add("LocationLatitude", newest["Latitude"])
        self.add("LocationLongtitude", newest["Longtitude"])
        self.addProperty("LastLocationDateTime", Instant.now().toString())
    }
    json(obj("AlertState" to 0, "EntryMessage" to "", "RestrictedMessage" to "",
        "Location" to obj("Address" to false, "City" to "", "Street" to "", "HouseNumber" to "")))
}
