/*
 * Describes a user or group contact read from a contact-list JSON object. Its identity is its id
 * and type, which equals, hashCode and compareTo all share. Its Type maps the contact-list code
 * read here to the sending code that BaseMessage recipients write.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem.data_types

import app.http.headers.Strings
import app.http.headers.ifNull
import org.json.JSONObject

/**
 * Contact that messages can be sent to, read from JSON
 */
class MessageContactDescriptor : Comparable<MessageContactDescriptor> {
    enum class Type constructor(val sendingId: Int, private val contactListId: Int) {
        /**
         * A GROUP read with Type 32 is sent with RecipientType 2. Unknown codes give null.
         */
        USER(1, 2), GROUP(2, 32);

        companion object {

            fun fromContactListId(id: Int): Type? {
                return values().firstOrNull { it.contactListId == id }
            }

            fun fromSendingId(id: Int): Type? {
                return values().firstOrNull { it.sendingId == id }
            }
        }
    }

    val value: String
    val name: String
    val type: Type?
    val id: Long
    private val unitId: Long

    val pictureUrl: String

    constructor(json: JSONObject) {
        value = json.optString("Value", "")
        pictureUrl = json.optString("PictureUrl", "")
        type = Type.fromContactListId(json.optInt("Type", -1))
        // Any type other than USER, including null, reads its name from UnitName.
        val nameField = if (type === Type.USER) "UserName" else "UnitName"
        name = json.optString(nameField, "").ifNull(value)
        id = json.optLong("id", -1L)
        unitId = json.optLong("UnitId", -1L)
    }

    /**
     * Returns 0 for the same id and type, matching equals.
     */
    override fun compareTo(other: MessageContactDescriptor): Int {
        if (other === this) {
            return 0
        } else if (this.id == other.id && this.type == other.type) {
            return 0
        }
        // Names are compared only when both are non-empty. For example, "Ann" against "Bob" gives
        // a negative result.
        var result = if (other.name.isNotEmpty() && name.isNotEmpty()) name.compareTo(other.name) else 0;
        // When the names don't decide the order, fall back to the value
        return if (result == 0 && Strings.allNotEmpty(other.value, value)) value.compareTo(other.value) else result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageContactDescriptor) return false
        return this.id == other.id && this.type == other.type
    }

    override fun hashCode(): Int {
        var result = type?.hashCode() ?: 0
        result = 31 * result + (id xor (id ushr 32)).toInt()
        return result
    }
}
