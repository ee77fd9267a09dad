/*
 * Holds one contact's name, phone, email and enabled flag, and carries them to and from JSON under
 * the fixed keys in the companion object. toJson writes every field, and fromJson reads them back
 * into this same instance. Absent text becomes empty, and an absent flag leaves the contact
 * enabled.
 */
package contacts

import json.JsonObjectBuilder
import json.JsonParser
import json.JsonSerializable
import org.json.JSONObject

/**
 * One of the user's personal SOS contacts, as Assets/UserSOSAssetsQuery lists them.
 */
class EmergencyContact : JsonSerializable {
    private var firstName = ""
    private var lastName = ""
    private var phone = ""
    private var email = ""
    private var enabled = true

    fun firstName() = firstName

    fun lastName() = lastName

    fun phone() = phone

    fun email() = email

    fun isEnabled() = enabled

    override fun toJson(): JSONObject = JsonObjectBuilder()
        .putString(FIRST_NAME, firstName)
        .putString(LAST_NAME, lastName)
        .putString(PHONE, phone)
        .putString(EMAIL, email)
        .putBoolean(IS_ENABLED, enabled)
        .getJson()

    /**
     * Assigns every field of this instance and returns it rather than a new object. A key absent
     * from the JSON resets its field to the default, so a reused contact keeps nothing from an
     * earlier parse.
     */
    override fun fromJson(parser: JsonParser): EmergencyContact = apply {
        firstName = parser.getStringOrDefault(FIRST_NAME, "")
        lastName = parser.getStringOrDefault(LAST_NAME, "")
        phone = parser.getStringOrDefault(PHONE, "")
        email = parser.getStringOrDefault(EMAIL, "")
        enabled = parser.getBoolean(IS_ENABLED, true)
    }

    companion object {
        private const val FIRST_NAME = "FirstName"
        private const val LAST_NAME = "LastName"
        private const val PHONE = "Phone"
        private const val EMAIL = "Email"
        private const val IS_ENABLED = "IsEnabled"
    }
}
