/*
 * The backend stand-in's calls for messages, policies, asset lookup and the supervisor map (see Backend.kt).
 * Messages sent are stored with a response row per recipient; statuses and answers update that row. Assets
 * posted or reported on are stored; searches and the map read the seed's tables and what was posted.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import java.time.Instant
import java.util.Base64
import kotlin.math.cos
import kotlin.math.hypot

fun lookupRoutes(r: Router) {
    messageRoutes(r)
    policyRoutes(r)
    assetRoutes(r)
    mapRoutes(r)
}

private fun now(ageSeconds: Long = 0) = Instant.ofEpochMilli(System.currentTimeMillis() - ageSeconds * 1000).toString()

private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

private fun JsonObject.num(key: String): Double? = get(key)?.takeUnless { it.isJsonNull }?.asDouble

private fun displayName(user: JsonObject) = "${user.str("FirstName").orEmpty()} ${user.str("LastName").orEmpty()}".trim()

private fun Call.baseUrl() = "https://${request.getHeader("Host")}"

private fun messageRoutes(r: Router) {
    // Inbox (MobileUserId): messages with a response row of that user; outbox (no user id): the caller's own.
    r.get("Messages/Query") {
        val inboxOf = query("MobileUserId")?.toLongOrNull()
        val text = query("MsgTextSearch")?.lowercase()
        val messages = state.rows("messages").filter { m ->
            val mine = m.getAsJsonArray("UserMessageResponses")?.map { it.asJsonObject }
                ?.firstOrNull { it.num("MobileUserId")?.toLong() == inboxOf }
            when {
                query("MessageId") != null -> m.str("Id") == query("MessageId")
                inboxOf != null -> mine != null && !(query("IsDeleted") == "false" && mine.get("IsDeleted")?.asBoolean == true)
                else -> m.num("CreatorMobileUserId")?.toInt() == userId
            } && (text == null || listOf("Header", "Message", "MessageHtml").any { m.str(it).orEmpty().lowercase().contains(text) })
        }
        json(obj("Messages" to messages.reversed()))
    }
    r.post("Messages/Send") {
        val sent = body.getAsJsonObject("UserMessage").deepCopy()
        val recipients = sent.getAsJsonArray("MessageRecipients").map { it.asJsonObject }
            .filter { it.num("RecipientType")?.toInt() == 1 }.mapNotNull { state.user(it.num("RecipientId")?.toInt()) }
        sent.addProperty("Id", state.newId())
        sent.addProperty("CreatorMobileUserId", userId)
        sent.addProperty("CreatorDisplayName", displayName(user!!))
        sent.addProperty("MessageTime", now())
        sent.addProperty("RecipientsCount", recipients.size)
        sent.add("UserMessageResponses", array(recipients.map {
            obj("Id" to state.newId(), "RecipientId" to it["UserId"], "MobileUserId" to it["UserId"], "UserMessageStatus" to 2, "StatusTime" to now())
        }))
        state.table("messages").add(sent)
        json(obj("Id" to sent["Id"]))
    }
    // A status (read, replied with its answer) or a flag (IsDeleted, IsPinned) on the user's response row.
    r.post("Messages/UpsertUserStatus") {
        val message = state.find("messages", "Id", body.str("MessageId")) ?: return@post status(404)
        val responses = message.getAsJsonArray("UserMessageResponses")
        val row = responses.map { it.asJsonObject }.firstOrNull { it.str("MobileUserId") == body.str("UserID") }
            ?: obj("Id" to state.newId(), "RecipientId" to body["UserID"], "MobileUserId" to body["UserID"]).also { responses.add(it) }
        listOf("UserMessageStatus", "AnswerText", "UserPhotoUrl", "IsDeleted", "IsPinned", "Lat", "Long")
            .forEach { key -> body[key]?.let { row.add(key, it) } }
        body["UserMessageAnswer"]?.let { row.add("AnswerId", it) }
        if (body.has("UserMessageStatus")) row.addProperty("StatusTime", now())
        json(obj("Result" to true))
    }
    // The responses of a message sent by the caller, as a tab-separated sheet.
    r.get("Messages/ResponsesSummaryFile") {
        val message = state.find("messages", "Id", query("MessageId")) ?: return@get status(404)
        val sheet = message.getAsJsonArray("UserMessageResponses").joinToString("\n", "User\tStatus\tAnswer\n") {
            val row = it.asJsonObject
            "${state.user(row.num("MobileUserId")?.toInt())?.let(::displayName)}\t${row.str("UserMessageStatus")}\t${row.str("AnswerText").orEmpty()}"
        }
        json(storeFile("responses-${message.str("Id")}.xls", sheet.toByteArray()).let { obj("URL" to "${baseUrl()}/files/$it", "ContentType" to "application/vnd.ms-excel") })
    }
    r.post("Files/UploadFile") {
        val name = storeFile("${body.str("FileName")}.${body.str("FileExtension")}", Base64.getDecoder().decode(body.str("ByteArray")))
        json(obj("URL" to "${baseUrl()}/files/$name", "ContentType" to "image/${body.str("FileExtension")}"))
    }
    r.get("files/*", open = true) {
        state.find("files", "Name", args[0])?.let { MockResponse().setBody(okio.Buffer().write(Base64.getDecoder().decode(it.str("Content")))) } ?: status(404)
    }
    // The message contact picker: the organization's users whose name holds the text.
    r.get("redis/autocomplete_redis") {
        val text = query("searchText").orEmpty().lowercase()
        json(array(state.rows("users").filter { displayName(it).lowercase().contains(text) }.map {
            obj("id" to it["UserId"], "Type" to 2, "Value" to displayName(it), "UserName" to displayName(it), "PictureUrl" to "")
        }))
    }
}

private fun Call.storeFile(name: String, content: ByteArray): String {
    val stored = "${state.newId()}-$name"
    state.table("files").add(obj("Name" to stored, "Content" to Base64.getEncoder().encodeToString(content)))
    return stored
}

private fun policyRoutes(r: Router) {
    // By policyid; without one (the geofence's call), the caller's own policy.
    r.get("UserPolicies/Query") {
        val id = query("policyid") ?: user!!.str("UserPolicyId")
        json(obj("Policies" to listOfNotNull(state.find("policies", "_id", id))))
    }
    r.get("UserPolicies/Policies") {
        json(obj("Policies" to state.rows("policies").map { policy ->
            val details = policy.getAsJsonObject("PolicyDetails")
            obj("_id" to policy["_id"], "Name" to details["Name"], "ColorCode" to details["ColorCode"], "ColorName" to details["ColorName"],
                "Restrictions" to details["Restrictions"], "Privileges" to details["Privileges"],
                "NumOfUsers" to state.rows("users").count { it.str("UserPolicyId") == policy.str("_id") })
        }))
    }
    // ErrorId 1: no such policy; 2: the policy has no triggers.
    r.post("UserPolicies/ActivateTriggers") {
        val policy = state.find("policies", "_id", body.str("PolicyId"))
        val errorId = when {
            policy == null -> 1
            (policy.getAsJsonArray("UserPolicyTriggers")?.size() ?: 0) == 0 -> 2
            else -> 0
        }
        if (errorId == 0) state.table("triggerActivations").add(body.deepCopy())
        println("[backend] triggers of policy ${body.str("PolicyId")} for user ${body.str("UserId")}: ${if (errorId == 0) "activated" else "error $errorId"}")
        json(obj("Result" to (errorId == 0), "ErrorId" to errorId))
    }
    r.post("Alerts/*") {
        state.table("alerts").add(body.deepCopy().apply { addProperty("Kind", args[0]); addProperty("Time", now()) })
        println("[backend] alert ${args[0]} from user $userId: $body")
        json(obj("Result" to true))
    }
}

private fun assetRoutes(r: Router) {
    r.get("Assets/Query") {
        val id = query("AssetExternalId")?.let { "AssetExternalId" to it } ?: query("AssetId")?.let { "AssetId" to it }
        if (id != null) return@get listOfNotNull(state.find("assets", id.first, id.second)).let { json(obj("Total" to it.size, "Assets" to it)) }
        // Near me: the assets with a location, nearest first, with their distance in meters when the caller sent its own.
        val here = query("latitude")?.toDouble()?.let { it to query("longitude")!!.toDouble() }
        val near = state.rows("assets").filter { it.num("Latitude") != null }.map { asset ->
            asset.deepCopy().apply { here?.let { addProperty("Distance", meters(it, asset.num("Latitude")!! to asset.num("Longtitude")!!)) } }
        }.sortedBy { it.num("Distance") ?: 0.0 }
        json(obj("Total" to near.size, "Assets" to page(near, query("startrow"), query("Limit"))))
    }
    // Assets whose name, alias, external id or id holds the text, and (SearchPolicy bit 2) users whose name does.
    r.get("assets/search") {
        val text = query("text").orEmpty().lowercase()
        if (text.isBlank()) return@get json(obj("Total" to 0, "Assets" to JsonArray()))
        val assets = state.rows("assets").filter { a -> listOf("DisplayName", "AssetAlias", "AssetExternalId", "AssetId").any { a.str(it).orEmpty().lowercase().contains(text) } }
            .map { it.deepCopy().apply { addProperty("AssetSource", 0) } }
        val users = if (((query("SearchPolicy")?.toIntOrNull() ?: 0) and 2) == 0) emptyList()
        else state.rows("users").filter { displayName(it).lowercase().contains(text) }.map { userAsset(it).apply { addProperty("AssetSource", 1) } }
        val found = assets + users
        json(obj("Total" to found.size, "Assets" to page(found, query("start"), query("Limit"))))
    }
    r.get("Assets/QueryTypes") { json(state.table("assetTypes")) }
    // An asset's entities are added to it (an incident it is tied to); an asset without a known id is a new one.
    r.post("Assets/upsert") {
        val posted = body.getAsJsonObject("Asset")
        val asset = state.find("assets", "AssetId", posted.str("AssetId"))?.takeIf { (posted.num("AssetId") ?: 0.0) > 0 }
        if (asset == null) {
            val added = posted.deepCopy().apply { addProperty("AssetId", state.newId()) }
            state.table("assets").add(added)
            return@post json(obj("AssetId" to added["AssetId"]))
        }
        val entities = asset.getAsJsonArray("AssetEntities") ?: JsonArray().also { asset.add("AssetEntities", it) }
        posted.getAsJsonArray("AssetEntities")?.forEach { entities.add(it.deepCopy()) }
        posted.entrySet().filter { it.key != "AssetEntities" }.forEach { asset.add(it.key, it.value.deepCopy()) }
        json(obj("AssetId" to asset["AssetId"]))
    }
    // A report on an asset: a line in the asset's log.
    r.post("IncidentContactPersons/SetAction") {
        val asset = state.find("assets", "AssetId", body.str("AssetId")) ?: return@post status(404)
        val log = asset.getAsJsonArray("AssetActions") ?: JsonArray().also { asset.add("AssetActions", it) }
        log.add(obj("ActionGenericId" to body["ActionTypeGenericId"], "ActionDescription" to "Report by ${displayName(user!!)}",
            "ActionTime" to now(body.num("AgeInSeconds")?.toLong() ?: 0), "Comments" to body.str("Comments").orEmpty(),
            "Street" to body.str("Street").orEmpty()))
        json(obj("Result" to true))
    }
    r.get("User/ActivityLog") {
        val items = state.rows("activityLog").filter { it.str("UserId") == query("UserId") }
        json(obj("Total" to items.size, "UserActivityLogItems" to items))
    }
    r.get("User/DynamicQuery") { json(array(listOfNotNull(state.user(query("UserId")?.toIntOrNull())?.let(::userAsset)))) }
}

/** A user as the asset lookup shows one: name, contact and policy. */
private fun Call.userAsset(user: JsonObject): JsonObject {
    val policy = state.find("policies", "_id", user.str("UserPolicyId"))?.getAsJsonObject("PolicyDetails")
    return obj("UserId" to user["UserId"], "DisplayName" to displayName(user), "UserDisplayName" to displayName(user), "UserName" to user["UserName"],
        "Phone" to user["Phone"], "Email" to user["Email"], "PrimaryPhone" to user["Phone"], "PrimaryEmail" to user["Email"],
        "AvailabilityId" to user["AvailabilityId"], "UserPolicyId" to user["UserPolicyId"], "PolicyName" to policy?.get("Name"),
        "PolicyColorName" to policy?.get("ColorName"), "PolicyColorCode" to policy?.get("ColorCode"),
        "ColorName" to policy?.get("ColorName"), "ColorCode" to policy?.get("ColorCode"))
}

private fun page(items: List<JsonObject>, start: String?, limit: String?) =
    items.drop(start?.toIntOrNull() ?: 0).take(limit?.toIntOrNull() ?: items.size)

private fun meters(a: Pair<Double, Double>, b: Pair<Double, Double>) =
    111_320 * hypot(a.first - b.first, (a.second - b.second) * cos(Math.toRadians(a.first)))

private fun mapRoutes(r: Router) {
    r.get("Polygon/DynamicQueryOrganizationPolygons2") {
        val box = region()
        json(obj("type" to "FeatureCollection", "features" to state.rows("polygons").filter { p ->
            val ring = p.getAsJsonObject("geometry").getAsJsonArray("coordinates")[0].asJsonArray.map { it.asJsonArray }
            box.overlaps(ring.minOf { it[1].asDouble }..ring.maxOf { it[1].asDouble }, ring.minOf { it[0].asDouble }..ring.maxOf { it[0].asDouble })
        }))
    }
    // The markers in the asked region: incidents (as posted), units, assets and users with a location.
    r.get("incident/GetSupervisorMap2") {
        val box = region()
        fun show(what: String) = query("Show$what") == "true"
        val markers = ArrayList<JsonObject>()
        fun add(type: String, id: Any?, title: String?, lat: Double?, lng: Double?) {
            if (lat != null && lng != null && box.overlaps(lat..lat, lng..lng)) markers += obj("type" to "Feature", "style" to obj("iconUrl" to "${baseUrl()}/icons/$type.png"),
                "properties" to obj("class" to obj("ItemType" to type, "id" to id), "title" to title, "Accuracy" to 0),
                "geometry" to obj("type" to "Point", "coordinates" to listOf(lng, lat)))
        }
        // A seed incident has its place in its row; a reported one, in its details as the app posted them.
        if (show("Incidents")) state.rows("incidents").forEach { incident ->
            val data = incident.getAsJsonObject("IncidentDetailsSection")?.getAsJsonObject("IncidentDetailsData") ?: JsonObject()
            add("incident", incident["IncidentID"], incident.str("IncidentKindName") ?: data.str("Name") ?: "Incident ${incident.str("IncidentID")}",
                incident.num("Latitude") ?: data.num("Latitude"), incident.num("Longitude") ?: data.num("Longtitude"))
        }
        if (show("Units")) state.rows("units").forEach { add("unit", it["UnitID"], it.str("UnitName"), it.num("Latitude"), it.num("Longitude")) }
        if (show("Assets")) state.rows("assets").forEach { add("asset", it["AssetId"], it.str("DisplayName"), it.num("Latitude"), it.num("Longtitude")) }
        if (show("Users")) state.rows("users").filter { it.str("UserId") != query("userid") }
            .forEach { add("user", it["UserId"], displayName(it), it.num("Latitude"), it.num("Longitude")) }
        json(obj("type" to "FeatureCollection", "features" to markers))
    }
    // The markers' icons: one small square each.
    r.get("icons/*", open = true) { MockResponse().setHeader("Content-Type", "image/png").setBody(okio.Buffer().write(ICON)) }
}

/** The region the map asks for. */
private class Region(val lat: ClosedRange<Double>, val lng: ClosedRange<Double>) {
    fun overlaps(lats: ClosedRange<Double>, lngs: ClosedRange<Double>) =
        lats.start <= lat.endInclusive && lats.endInclusive >= lat.start && lngs.start <= lng.endInclusive && lngs.endInclusive >= lng.start
}

private fun Call.region() = Region(query("southWestCornerLat")!!.toDouble()..query("northEastCornerLat")!!.toDouble(),
    query("southWestCornerLong")!!.toDouble()..query("northEastCornerLong")!!.toDouble())

private val ICON = Base64.getDecoder().decode(
    "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mO4rK9PEmIY1TCqYfhqAADKbTEQ6EU3dAAAAABJRU5ErkJggg==")
