/*
 * Holds the fields of an outgoing message and writes them, with their recipients, as JSON nested
 * under a UserMessage key. Subclasses fix the kind through initKind, which the constructor calls
 * once. Setters then fill the content, and toJson or buildJson produces the payload. fromJson
 * reads the same nested shape back and keeps current values for absent keys, but it does not read
 * CreatorMobileUserId.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem.data_types

import app.date.IsoDateUtils
import json.JsonObjectBuilder
import json.JsonParser
import json.JsonSerializable
import org.json.JSONObject

/**
 * Classes representing the structure needed for making a new message
 * and distributing to recipients
 */
abstract class BaseMessage constructor() : JsonSerializable {

    private var header: String? = null
    private var message: String? = null
    private var messageHtml: String? = null
    /**
     * Milliseconds. buildJson writes Validity only when this is positive, so the default -1 leaves
     * the key out.
     */
    private var validity: Long = -1L
    private var priority: Int = 1
    private var requestLocation: Boolean = false
    private var kind: MessageKind = MessageKind.NONE
    private var creatorMobileUserId: Long = -1L
    private val recipients = ArrayList<BaseMessage.Recipient>()

    protected abstract fun initKind()

    /**
     * Runs after the property initializers above it, so the kind set by initKind is not
     * overwritten by the NONE default. Moving this block above the kind declaration would reset
     * the kind.
     */
    init {
        initKind()
    }

    fun setCreatorMobileUserId(creatorMobileUserId: Long) {
        this.creatorMobileUserId = creatorMobileUserId
    }

    fun setHeader(header: String?) {
        this.header = header
    }

    fun setKind(kind: MessageKind) {
        this.kind = kind
    }

    fun setMessage(message: String?) {
        this.message = message
    }

    fun setMessageHtml(messageHtml: String?) {
        this.messageHtml = messageHtml
    }

    fun setPriority(priority: Int) {
        this.priority = priority
    }

    /**
     * Replaces the current recipients. Descriptors whose type is null are dropped, so three
     * descriptors with one of unknown type give two recipients.
     */
    fun setRecipients(recipients : Collection<MessageContactDescriptor>) {
        this.recipients.clear()
        this.recipients.addAll(recipients.mapNotNull {
                    descriptor -> descriptor.type?.run{Recipient(descriptor.id, this)
                }
            }
        )
    }

    fun setRequestLocation(requestLocation: Boolean) {
        this.requestLocation = requestLocation
    }

    class Recipient constructor(private var recipientId: Long,
                                recipientType: MessageContactDescriptor.Type) : JsonSerializable {

        private var recipientType: MessageContactDescriptor.Type? = recipientType

        override fun fromJson(jsonParser: JsonParser): Recipient {
            recipientId = jsonParser.getLong("RecipientId", -1L)
            // An absent or unknown RecipientType gives a null type, which toJson writes back as
            // -1.
            recipientType = MessageContactDescriptor.Type.fromSendingId(jsonParser.getInt("RecipientType", -1))
            return this
        }

        override fun toJson(): JSONObject {
            return JsonObjectBuilder(
                    "RecipientId" to recipientId,
                    "RecipientType" to (recipientType?.sendingId?: -1)
            ).getJson()

        }
    }


    override fun fromJson(jsonParser: JsonParser): JsonSerializable {
        val fParser = jsonParser.getParser("UserMessage")
        // Each read falls back to the current value, so keys missing from the JSON leave fields
        // unchanged. Recipients, by contrast, are always cleared and replaced.
        this.kind = MessageKind.fromValue(fParser.getInt("KindId", kind.value))
        this.header = fParser.optString("Header", header)
        this.message = fParser.optString("Message", message)
        this.messageHtml = fParser.optString("MessageHtml", messageHtml)
        this.validity = fParser.getLong("Validity", validity)
        this.priority = fParser.getInt("Priority", priority)
        this.requestLocation = fParser.getBoolean("RequestLocation", requestLocation)

        this.recipients.clear()
        recipients.addAll(fParser.getArrayParser("MessageRecipients")
                .getObjects(Recipient::class.java))
        return this
    }

    override fun toJson(): JSONObject {
        return this.buildJson(true)
    }

    /**
     * Only a null argument omits CreatorMobileUserId; any other value, such as the true passed by
     * toJson, includes it. Null strings and a non-positive validity are left out of the
     * UserMessage object.
     */
    fun buildJson(includeCreatorId : Any?): JSONObject {
        return JsonObjectBuilder()
                .putBuilder("UserMessage",
                        JsonObjectBuilder()
                                .putNumber("KindId", kind.value)
                                .putString("Header", header, skipNull = true)
                                .putString("Message", message, skipNull = true)
                                .putString("MessageHtml", messageHtml, skipNull = true)
                                .apply {
                                    if (includeCreatorId != null) {
                                        putNumber("CreatorMobileUserId", creatorMobileUserId)
                                    }
                                }
                                .putString("Validity", if (validity > 0)
                                    IsoDateUtils.formatIsoUtc(validity) else null, skipNull = true)
                                .putNumber("Priority", priority)
                                .putBoolean("RequestLocation", requestLocation)
                                .putList("MessageRecipients", recipients))
                .getJson()
    }
}
