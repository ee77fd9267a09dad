/*
 * The backend stand-in's calls from sign-in to the dashboard (see Backend.kt): the OAuth grant, the
 * login, the user's details and configurations, and what the main screen asks for first.
 */
package server

import android.util.Base64
import com.google.gson.JsonObject

fun signInRoutes(r: Router) {
    // The OAuth grant: Basic "user;password"; a wrong pair is answered with the server's login error, not a status.
    r.post("OAuth/AccessToken", open = true) {
        val (name, secret) = String(Base64.decode(request.getHeader("Authorization")!!.removePrefix("Basic").trim(), Base64.NO_WRAP))
            .split(';', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        val user = state.find("users", "UserName", name)
        if (user == null || user["Password"].asString != secret) {
            return@post json(obj("Error" to obj("LoginErrorType" to 1, "LoginErrorTypeMessage" to "Invalid user name or password")))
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
    r.get("MobileHomeScreen/Query") {
        val profile = state.user(query("UserId")?.toIntOrNull())?.get("ProfileId")
        json(obj("Items" to listOf(obj("_id" to "home-$profile", "OrganizationId" to user!!["OrganizationId"],
            "ProfileId" to profile, "Buttons" to state.table("homeScreenButtons")))))
    }
}

/** The user as the server describes it: everything the seed holds but the password. */
fun mobileUser(user: JsonObject): JsonObject = user.deepCopy().apply { remove("Password") }
