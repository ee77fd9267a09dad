/*
 * The backend stand-in's calls for the account (see Backend.kt): the OAuth grants other than the
 * password (one-time codes, an expired password, a security token), password changes, logout,
 * and the settings' and status menus' calls (units, sounds, internal logs, the contacts page).
 */
package server

import android.util.Base64
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import kotlin.random.Random

fun accountRoutes(r: Router) {
    r.post("OAuth/AccessToken", open = true) {
        val (name, secret) = String(Base64.decode(request.getHeader("Authorization")!!.removePrefix("Basic").trim(), Base64.NO_WRAP))
            .split(';', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        val user = state.find("users", "UserName", form["username"] ?: name)
        when (form["grant_type"]) {
            // The password grant is sign-in's; it is answered here only where the account asks for a second step.
            "password2" -> when {
                user == null || user["Password"].asString != secret -> null
                user["TwoFactor"]?.asBoolean == true -> json(obj("Error" to obj("LoginErrorType" to 9,
                    "UserPhone" to user["Phone"], "UserEmail" to user["Email"]))).also { state.sendOtp(user) }
                user["PasswordExpired"]?.asBoolean == true -> json(obj("Error" to obj("LoginErrorType" to 5)))
                state.rows("sessionsElsewhere").any { it["UserId"] == user["UserId"] } -> grant(user, loggedInElsewhere = true)
                else -> null
            }
            "password_exp" -> if (user != null && user["Password"].asString == secret) grant(user) else loginError(1)
            "reset_key", "two_factor" -> {
                val otp = state.find("otps", "UserName", user?.get("UserName")?.asString)
                if (user != null && otp?.get("Code")?.asString == form["reset_key"]) {
                    state.table("otps").remove(otp)
                    grant(user)
                } else loginError(7)
            }
            "sec_token" -> state.tokens[form["token"]]?.let { grant(state.user(it)!!) } ?: loginError(3)
            else -> null
        }
    }
    r.post("Account/GenerateResetKey", open = true) {
        val user = state.find("users", "UserName", body["UserName"]?.asString)
            ?: return@post json(obj("Result" to false, "Error" to 1))
        state.sendOtp(user)
        json(obj("Result" to true, "LoginUrl" to request.getHeader("Host")))
    }
    // A reset (after a one-time code or an expired password) or a change: the new password is the one the next sign-in needs.
    r.post("User/ResetPassword") {
        if (body["Password"] != body["ConfirmPassword"]) return@post passwordError(3, "The passwords don't match")
        user!!.addProperty("Password", body["Password"].asString)
        user!!.remove("PasswordExpired")
        json(obj("ChangedSuccessfully" to true))
    }
    r.post("User/ChangePassword") {
        if (user!!["Password"] != body["OldPassword"]) return@post passwordError(1, "The current password is wrong")
        if (user!!["Password"] == body["NewPassword"]) return@post passwordError(4, "")
        user!!.addProperty("Password", body["NewPassword"].asString)
        json(obj("ChangedSuccessfully" to true))
    }
    r.post("user/verifyPassword") {
        json(obj("Error" to if (user!!["Password"] == body["Password"]) false else obj("LoginErrorType" to 1)))
    }
    // Logout ends the session: the token is refused from now on.
    r.post("User/LogOut") {
        println("[backend] user $userId logged out")
        state.tokens.remove(token)
        status(200)
    }
    // Units: the seed's "units", with the users who joined them ("UnitActiveUsers"); a user's unit reads back in QueryUsers.
    r.get("Units/DynamicQuery") { json(obj("Units" to state.rows("units").filter { u -> query("UnitId")?.let { u["UnitID"].asString == it } ?: true }.map { unit(it) })) }
    r.get("Units/Query") { json(obj("Units" to listOfNotNull(state.find("units", "UnitID", query("UnitId"))?.let { unit(it) }))) }
    r.post("Units/AssignUser2") {
        val unit = state.find("units", "UnitID", body["UnitId"]) ?: return@post status(404)
        if (unit(unit)["IsFull"].asBoolean) return@post json(obj("AssignUserToUnitErrorType" to 1))
        json(obj("UnitData" to unit(state.join(body["UserId"].asInt, unit)), "AssignUserToUnitErrorType" to 0))
    }
    // The legacy join (with a UnitId), or the user made the team leader of their unit.
    r.post("Units/AssignUser") {
        body["UnitId"]?.let { id -> return@post json(unit(state.join(body["UserId"].asInt, state.find("units", "UnitID", id)!!))) }
        val unit = state.rows("units").first { u -> members(u).any { it["UserId"] == body["UserId"] } }
        members(unit).forEach { it.addProperty("IsTeamLeader", it["UserId"] == body["UserId"]) }
        json(unit(unit))
    }
    r.post("Units/UnAssignUser") {
        val unit = state.find("units", "UnitID", body["UnitId"]) ?: return@post status(404)
        state.leaveUnits(body["UserId"].asInt)
        json(obj("Result" to true, "UnitData" to unit(unit)))
    }
    // Sounds: the seed's catalogue ("sounds") and each user's choice per notification type ("userSounds").
    r.get("sounds/query") { json(obj("Items" to state.rows("sounds").map { soundOf(it) })) }
    r.get("User/QueryUserSounds2") { userSounds() }
    r.post("User/UpsertUserSounds2") {
        val types = body["UserSounds"].asJsonArray.map { it.asJsonObject["SoundNotificationType"] }.toSet()
        state.table("userSounds").removeAll { it.asJsonObject["UserId"].asInt == userId && it.asJsonObject["SoundNotificationType"] in types }
        body["UserSounds"].asJsonArray.forEach { state.table("userSounds").add(it.asJsonObject.deepCopy().apply { addProperty("UserId", userId) }) }
        userSounds()
    }
    // The sound files the catalogue names: the app's own siren stands for each (the server's files can't be had here).
    r.get("media/sounds/*", open = true) { file("src/main/assets/sounds/policesiren.mp3") }
    // The unit types' icons: the app's own unit icon stands for each.
    r.get("media/icons/*", open = true) { file("src/main/res/drawable/ic_unit.png") }
    r.post("Logs/InsertInternalLog") {
        state.table("internalLogs").add(body.deepCopy().apply { addProperty("UserId", userId) })
        println("[backend] internal log from user $userId: ${body["Message"]?.asString}")
        status(200)
    }
    // The emergency contacts page (a web page the app shows): the user is known by the token in "at".
    r.get("sos/SOSContacts.aspx", open = true) {
        val id = state.tokens[query("at")] ?: return@get status(403)
        val rows = state.rows("sosContacts").filter { it["UserId"].asInt == id }.joinToString("") { "<li>${it["FirstName"].asString} ${it["LastName"].asString}, ${it["Phone"].asString}</li>" }
        MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<html><body><h1>Emergency contacts of ${query("firstname")}</h1><ul>$rows</ul></body></html>")
    }
    // The duty state posted as the user's StatusId is their availability, which QueryUsers answers as AvailabilityId (sign-in's route stores the rest).
    r.post("User/UpsertUser") {
        body["User"]?.takeIf { it.isJsonObject }?.asJsonObject?.get("StatusId")?.let { user!!.add("AvailabilityId", it) }
        null
    }
    // A sign-in on this phone ends the user's session on another one (the other phone's next call gets 403).
    r.post("User/Login") {
        state.rows("sessionsElsewhere").filter { it["UserId"].asInt == userId }.forEach {
            state.revoke(it["Token"].asString)
            state.table("sessionsElsewhere").remove(it)
        }
        null
    }
}

private fun file(path: String) = MockResponse().setBody(okio.Buffer().write(java.io.File(path).readBytes()))

private fun members(unit: JsonObject) = unit.getAsJsonArray("UnitActiveUsers").map { it.asJsonObject }

/** A unit as the server answers it: with its count of active users, whether its type's places are all taken, its icon's address. */
private fun Call.unit(unit: JsonObject) = unit.deepCopy().apply {
    getAsJsonObject("UnitType").addProperty("UnitTypeIconUrl", "https://${request.getHeader("Host")}${unit["UnitType"].asJsonObject["UnitTypeIconUrl"].asString}")
    addProperty("UnitActiveUsersCount", members(unit).size)
    addProperty("IsFull", members(unit).size >= unit["UnitType"].asJsonObject["Members"].asJsonArray.sumOf { it.asJsonObject["Maximum"].asInt })
}

private fun State.leaveUnits(userId: Int) {
    rows("units").forEach { u -> u.getAsJsonArray("UnitActiveUsers").removeAll { it.asJsonObject["UserId"].asInt == userId } }
    user(userId)!!.apply { remove("UnitID"); remove("UnitUserID"); remove("UnitName") }
}

private fun State.join(userId: Int, unit: JsonObject): JsonObject {
    leaveUnits(userId)
    val user = user(userId)!!
    unit.getAsJsonArray("UnitActiveUsers").add(obj("UserId" to userId, "FirstName" to user["FirstName"], "LastName" to user["LastName"],
        "TitleList" to user["TitleList"], "IsTeamLeader" to false))
    user.add("UnitID", unit["UnitID"]); user.add("UnitUserID", unit["UnitUserID"]); user.add("UnitName", unit["UnitName"])
    return unit
}

private fun Call.soundOf(sound: JsonObject) = sound.deepCopy().apply { addProperty("SoundUrl", "https://${request.getHeader("Host")}${sound["SoundUrl"].asString}") }

private fun Call.userSounds() = json(obj("TimerPeriod" to 30, "UserSounds" to state.rows("userSounds").filter { it["UserId"].asInt == userId }.map { chosen ->
    soundOf(state.find("sounds", "SoundId", chosen["SoundId"])!!).apply { add("SoundNotificationType", chosen["SoundNotificationType"]); add("SoundPath", get("SoundName")) }
}))

/** The same user signs in on another phone: this phone's tokens are revoked (its next call gets 403). */
fun State.signInElsewhere(userName: String) {
    val id = find("users", "UserName", userName)!!["UserId"].asInt
    tokens.filterValues { it == id }.keys.toList().forEach(::revoke)
    table("sessionsElsewhere").add(obj("UserId" to id, "Token" to issueToken(id)))
}

/** A one-time code for [user], the only one accepted from now on, sent "by SMS": printed on the host's output. */
private fun State.sendOtp(user: JsonObject) {
    val code = "%06d".format(Random.nextInt(1_000_000))
    find("otps", "UserName", user["UserName"].asString)?.let { table("otps").remove(it) }
    table("otps").add(obj("UserName" to user["UserName"], "Code" to code))
    println("[backend] SMS to ${user["Phone"].asString}: your one-time code is $code")
}

private fun Call.grant(user: JsonObject, loggedInElsewhere: Boolean = false) =
    json(obj("access_token" to state.issueToken(user["UserId"].asInt), "LoginUrl" to request.getHeader("Host"),
        "ServerName" to state.data["organization"].asJsonObject["ServerName"].asString, "IsLoggedin" to loggedInElsewhere))

private fun loginError(type: Int) = json(obj("Error" to obj("LoginErrorType" to type)))

private fun passwordError(code: Int, message: String) =
    json(obj("ChangedSuccessfully" to false, "ResetPasswordError" to obj("ErrorMessage" to message, "ResetPassErrorCode" to code)))
