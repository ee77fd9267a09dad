/*
 * Models the wakeup call payload as message text, an echo flag and a purpose, written to JSON with
 * JsonObjectBuilder and read back with JsonParser under the same keys. The setters return the
 * instance for chaining.
 */
package com.belrorix.android.apis.model.pushnotifications

import json.JsonObjectBuilder
import json.JsonParser
import json.JsonSerializable
import org.json.JSONObject

class WakeupCallMessage : JsonSerializable {

    override fun toJson(): JSONObject {
        return toJsonBuilder().getJson()
    }

    internal fun toJsonBuilder(): JsonObjectBuilder {
        return JsonObjectBuilder().apply {
            putStringOptional("Msg", msg)
            putBoolean(PUSH_NOTIFICATION_WAKEUP_ECHO, echo)
            putStringOptional(PURPOSE, purpose)
        }
    }

    /**
     * Each field's current value is passed as the default, so a key missing from the input leaves
     * that field unchanged.
     */
    override fun fromJson(jsonParser: JsonParser): WakeupCallMessage {
        msg = jsonParser.optString("Msg", msg)
        echo = jsonParser.getBoolean(PUSH_NOTIFICATION_WAKEUP_ECHO, echo)
        purpose = jsonParser.optString(PURPOSE, purpose)
        return this
    }


    /**
     * Parses into this same instance and overwrites only the fields whose keys are present.
     */
    fun parse(jsonStr: String?) = this.fromJson(JsonParser(jsonStr))

    private var msg: String? = null
    private var echo: Boolean = false

    /**
     * Starts as an empty string, while msg starts as null.
     */
    var purpose: String? = ""

    fun setMsg(msg: String): WakeupCallMessage {
        this.msg = msg
        return this
    }

    fun setPurpose(purpose: String): WakeupCallMessage {
        this.purpose = purpose
        return this
    }


    companion object {

        private const val PURPOSE = "Purpose"

        private const val PUSH_NOTIFICATION_WAKEUP_ECHO = "Echo"


    }
}
