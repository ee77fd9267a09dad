/*
 * The backend stand-in's calls for push-to-talk (see Backend.kt): the PTT registration, which points the SDK at
 * this server (its token endpoint and REST calls), at the XMPP server ./start runs (prosody, stubs/xmpp) and at
 * the SIP domain the pjsua2 stand-in serves; the channels (the seed's "pttGroups" the user is a member of); and
 * the SDK's own calls (token, profile, device, version, mutes, focus). A PTT user's name and password are the
 * seed user's PTTUserName and PTTPassword: the SDK's OAuth grant, the XMPP account and the SIP digest.
 */
package server

import com.google.gson.JsonObject
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode
import org.jivesoftware.smack.filter.MessageWithBodiesFilter
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smackx.muc.MultiUserChatManager
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.jid.parts.Resourcepart
import java.util.Base64
import java.util.UUID

fun pttRoutes(r: Router) {
    r.post("organization/*/V2/PTT/Users/Register") {
        val me = user!!
        val host = "${request.requestUrl!!.scheme}://${request.getHeader("Host")}"
        json(state.data["ptt"].asJsonObject.deepCopy().apply {
            addProperty("userName", me["PTTUserName"].asString)
            addProperty("password", me["PTTPassword"].asString)
            addProperty("externalId", me["PTTUserName"].asString)
            addProperty("tokenEndpointUri", "$host/")
            addProperty("wssUrl", host)
            addProperty("requestWbAuthUrl", host)
        })
    }
    r.get("organization/*/V2/PTT/groups") { json(obj("groups" to groupsOf(state, userId!!).map(::channel))) }
    // A group's details, by type and entity id (an incident's channel is asked for by the incident's id).
    r.get("organization/*/V2/PTT/Groups/*/*") {
        val group = groupsOf(state, userId!!).firstOrNull { it["type"].asString.equals(args[1], true) && it["entityId"].asString == args[2] }
            ?: return@get status(404)
        json(channel(group).apply {
            addProperty("entityId", group["entityId"].asString)
            addProperty("isVisible", true)
            add("groupMembers", array(group["members"].asJsonArray.mapNotNull { state.user(it.asInt) }.map {
                obj("externalId" to it["PTTUserName"], "userId" to it["UserId"], "userName" to it["UserName"],
                    "userDisplayName" to "${it["FirstName"].asString} ${it["LastName"].asString}")
            }))
        })
    }

    // The SDK's own calls: the OAuth password grant with the PTT user's name and password.
    r.post("token", open = true) {
        val me = state.rows("users").firstOrNull { it["PTTUserName"]?.asString == form["username"] && it["PTTPassword"]?.asString == form["password"] }
        if (form["grant_type"] != "password" || me == null) return@post json(obj("error" to "invalid_grant"), 400)
        val claims = obj("sub" to me["PTTUserName"], "userId" to me["PTTUserName"], "orgId" to me["OrganizationId"].asString,
            "xmppPassword" to me["PTTPassword"], "sipPassword" to me["PTTPassword"])
        val b64 = Base64.getUrlEncoder().withoutPadding()
        json(obj("access_token" to state.issueToken(me["UserId"].asInt), "token_type" to "Bearer", "expires_in" to 3600,
            "refresh_token" to UUID.randomUUID().toString(),
            "id_token" to "${b64.encodeToString("""{"alg":"none"}""".toByteArray())}.${b64.encodeToString(claims.toString().toByteArray())}."))
    }
    r.get("users/getMyProfile") {
        val me = user!!
        // The organisation's PTT profile (priority, capabilities) with the user's own details.
        json(state.data["ptt"].asJsonObject["profile"].asJsonObject.deepCopy().apply {
            merge(this, obj("userId" to me["PTTUserName"], "displayName" to "${me["FirstName"].asString} ${me["LastName"].asString}",
                "userRole" to me["ProfileName"], "email" to me["Email"], "phoneNumber" to me["Phone"], "department" to me["OrganizationName"]))
        })
    }
    r.post("device/myDevice") { state.table("pttDevices").add(body.apply { addProperty("UserId", userId) }); status(200) }
    // Asked for as the SDK starts, before it has a token.
    r.get("general/version/*", open = true) { json(state.data["ptt"].asJsonObject["version"]) }
    r.get("groups/muted") { json(array(state.rows("pttMuted").filter { it["UserId"].asInt == userId }.map { it["contactId"] })) }
    r.put("*/mute/*") {
        val muted = state.table("pttMuted")
        muted.removeAll { it.asJsonObject["UserId"].asInt == userId && it.asJsonObject["contactId"].asString == args[1] }
        if (body["mute"]?.asBoolean == true) muted.add(obj("UserId" to userId, "contactId" to args[1], "service" to args[0]))
        status(200)
    }
    r.put("users/focus/*") { state.table("pttFocus").add(obj("UserId" to userId, "contactId" to args[0])); status(200) }
    r.delete("users/focus/*") { state.table("pttFocus").removeAll { it.asJsonObject["UserId"].asInt == userId }; status(200) }
    r.post("users/assign/*") { status(200) }
    r.get("maps") { json(state.table("pttMaps")) }
    r.get("indoor_hotspot") { json(state.table("pttHotspots")) }
    r.post("logoutDevice") { state.table("pttDevices").removeAll { it.asJsonObject["UserId"].asInt == userId }; status(200) }
}

private fun groupsOf(state: State, userId: Int) = state.rows("pttGroups").filter { g -> g["members"].asJsonArray.any { it.asInt == userId } }

private fun channel(group: JsonObject) = obj("id" to group["id"], "entityId" to group["entityId"], "externalId" to group["externalId"],
    "name" to group["name"], "type" to group["type"], "icon" to group["icon"], "membersCount" to group["members"].asJsonArray.size(), "status" to 0)

/**
 * Another phone: the seed user [from] (user name or PTT name) signs in to the XMPP server that the registration
 * names and sends [text] to the PTT user [to], or, as "user@channel", into that channel's chat room; then signs
 * out. Returns the texts the server handed that phone meanwhile (what it kept for it, the room's latest).
 */
fun xmppChat(state: State, from: String, to: String, text: String): List<String> {
    val (name, room) = from.split('@', limit = 2).let { it[0] to it.getOrNull(1) }
    val me = state.rows("users").first { name.equals(it["UserName"].asString, true) || name.equals(it["PTTUserName"]?.asString, true) }
    val server = java.net.URI(state.data["ptt"].asJsonObject["messagingUrl"].asString)
    val received = java.util.concurrent.CopyOnWriteArrayList<String>()
    val connection = XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain(server.host).setHost(server.host)
        .setPort(if (server.port > 0) server.port else 5222).setSecurityMode(SecurityMode.disabled)
        .setUsernameAndPassword(me["PTTUserName"].asString, me["PTTPassword"].asString).setResource("phone").build())
    connection.addAsyncStanzaListener({ m -> (m as Message).body?.let { received += "${m.from}: $it" } }, MessageWithBodiesFilter.INSTANCE)
    connection.connect().login()
    if (room != null) {
        MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(JidCreate.entityBareFrom("$room@conference.chat.example")).apply {
            join(Resourcepart.from(me["PTTUserName"].asString))
            sendMessage(text)
        }
    } else {
        connection.sendStanza(connection.stanzaFactory.buildMessageStanza().to(JidCreate.entityBareFrom("$to@${server.host}"))
            .ofType(Message.Type.chat).setBody(text).build())
        // Presence tells the server this phone is on: it hands over what it kept while the phone was off.
        connection.sendStanza(connection.stanzaFactory.buildPresenceStanza().build())
    }
    Thread.sleep(1000)
    connection.disconnect()
    return received
}
