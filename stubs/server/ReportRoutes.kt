/*
 * The backend stand-in's calls for incident reports, dynamic forms and the user's situation (see Backend.kt):
 * an incident, a report or an SOS, is stored as the app posts it, with a new id; a later upsert of the same id
 * merges into it. The seed's incidentKinds, dynamicFields (by TemplateId) and pois are what the forms offer.
 */
package server

import com.google.gson.JsonObject
import java.time.Instant

fun reportRoutes(r: Router) {
    r.post("Incident/Upsert") {
        val id = body["IncidentID"]?.takeUnless { it.isJsonNull }?.asLong ?: 0
        val incident = state.find("incidents", "IncidentID", id)?.takeIf { id > 0 }?.also { merge(it, body) }
            ?: body.deepCopy().apply {
                addProperty("IncidentID", state.newId())
                addProperty("OpenedByUserId", userId)
                addProperty("CreatedTime", System.currentTimeMillis())
                addProperty("CreatedDateTime", Instant.now().toString())
                state.table("incidents").add(this)
            }
        // What the queries list: the kind's name and icon, and where it is.
        val details = incident.getAsJsonObject("IncidentDetailsSection")?.getAsJsonObject("IncidentDetailsData")
        val kind = details?.get("MissionKindId")?.takeUnless { it.isJsonNull }?.let { state.find("incidentKinds", "ID", it.asLong) }
        kind?.let { incident.add("IncidentKindName", it["Name"]); incident.add("IconURL", it["IconUrl"]) }
        details?.get("Latitude")?.let { incident.add("Latitude", it) }
        details?.get("Longtitude")?.let { incident.add("Longitude", it) }
        details?.get("Name")?.let { incident.add("LocationDisplayName", it) }
        json(obj("IncidentID" to incident["IncidentID"], "UpdateTime" to System.currentTimeMillis(),
            "IncidentKindName" to incident["IncidentKindName"], "PriorityLevel" to kind?.get("Priority"),
            "TemplateId" to incident.getAsJsonObject("DynamicFieldsSection")?.get("TemplateId")))
    }
    r.get("Incident/GetKinds") { json(state.table("incidentKinds")) }
    r.get("Incident/GetDynamicFields") { json(array(fields(state, query("templateId")))) }
    // A form's fields, with the values last stored for the object (an asset's form) when one is named.
    r.get("DynamicFields/Query") {
        val stored = state.rows("dynamicFieldValues").lastOrNull { it["ObjectId"].asString == query("ObjectId") && it["TemplateId"].asString == query("TemplateId") }
        json(array(fields(state, query("TemplateId")).onEach { field ->
            stored?.getAsJsonArray("DynamicFields")?.map { it.asJsonObject }?.firstOrNull { it["Id"] == field["Id"] }
                ?.let { field.add("Value", it["Value"]); field.add("SelectedValues", it["SelectedValues"]) }
        }))
    }
    r.post("DynamicFields/Upsert") { state.table("dynamicFieldValues").add(body); status(200) }
    r.get("POI/Query") { json(array(state.rows("pois").take(query("limit")?.toIntOrNull() ?: Int.MAX_VALUE))) }
    r.get("Poi/DynamicQuery2") { json(obj("Pois" to listOfNotNull(state.find("pois", "id", query("poiId"))))) }
    r.get("POI/ClosestPOI") {
        val (lat, lng) = query("latitude")!!.toDouble() to query("longitude")!!.toDouble()
        val distance = { poi: JsonObject -> Math.hypot(poi["Latitude"].asDouble - lat, poi["Longitude"].asDouble - lng) * 111_000 }
        json(obj("Poi" to state.rows("pois").minByOrNull(distance)?.deepCopy()?.apply { addProperty("Distance", distance(this)) }))
    }
    r.get("ui/GetOrganizationsConfigurations") { json(state.table("OrganizationConfigurations")) }
    // A file is kept with a new id; the answer is where the server keeps it.
    r.post("Files/UploadBase64") {
        val id = state.newId()
        state.table("files").add(body.deepCopy().apply { addProperty("FileId", id); addProperty("UserId", userId) })
        json(obj("FileUrl" to "https://${request.getHeader("Host")}/files/$id.${body["FileExtension"].asString}"))
    }
    // The user's situation: the status, its text, where and when, and its form's values, as QueryUsers reads them.
    r.post("user/SetMobileUserDynamicStatus") {
        val status = state.data.getAsJsonObject("statuses").getAsJsonArray("Items").flatMap { it.asJsonObject.getAsJsonArray("Items") }
            .firstOrNull { it.asJsonObject["ID"] == body["StatusId"] }?.asJsonObject
        merge(state.user(body["UserId"].asInt)!!, obj("DynamicStatusId" to body["StatusId"], "DynamicStatusName" to status?.get("Name"),
            "DynamicStatusText" to body["UserText"], "DynamicStatusTime" to Instant.now().toString(), "DynamicStatusLatitude" to body["Lat"],
            "DynamicStatusLongitude" to body["Lng"], "DynamicStatusFields" to body["DynamicFieldsSection"]?.asJsonObject?.get("DynamicFields")))
        status(200)
    }
}

/** A template's fields from the seed, in their order. */
private fun fields(state: State, templateId: String?): List<JsonObject> =
    state.rows("dynamicFields").filter { it["TemplateId"].asString == templateId }.sortedBy { it["Order"].asInt }.map { it.deepCopy() }
