/*
 * Models a received message with its choices, attachments and per-user responses, read from two
 * JSON shapes. Server JSON carries times as ISO strings. The JSON written by toJson carries them
 * as millisecond numbers and is marked with isInternalJson, which fromJson checks to pick the
 * matching keys. Nested classes parse their own array entries, and findResponse selects and caches
 * the Response belonging to the current user.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem.data_types

import app.date.IsoDateUtils
import json.JsonObjectBuilder
import json.JsonParser
import json.JsonSerializable
import org.json.JSONObject

/**
 * Message with its choices, attachments and responses
 */
class Message : JsonSerializable {

    class Attachment : JsonSerializable {
        var fileUrl = ""
            private set
        var fileName = ""
            private set
        var thumbnailUrl = ""
            private set

        override fun fromJson(jsonParser: JsonParser): JsonSerializable {
            fileUrl = jsonParser.getStringOrDefault("FileUrl", fileUrl)
            // Thumbnail is the file name with a _thumb suffix before the extension
            thumbnailUrl = fileUrl?.let { Regex("(\\w+)\\.(\\w+)\$").replace(it, "$1_thumb.$2") } ?: ""
            fileName = jsonParser.getStringOrDefault("FileName", fileName)
            return this
        }

        override fun toJson(): JSONObject {
            return JsonObjectBuilder()
                    .putString("FileUrl", fileUrl, skipNull = true)
                    .putString("FileName", fileName, skipNull = true)
                    .getJson()
        }
    }

    class MultipleChoice : JsonSerializable {
        var answerId = -1
            private set
        private var testId = -1
        var answerText = ""
            private set

        /**
         * A choice with no AnswerId in its JSON keeps -1 and so counts as unanswered.
         */
        val isAnswered: Boolean
            get() = answerId >= 0

        override fun fromJson(jsonParser: JsonParser): JsonSerializable {
            // Unlike most parsers here, missing keys reset these fields to -1 or empty rather than
            // keeping current values.
            answerId = jsonParser.getInt("AnswerId", -1)
            testId = jsonParser.getInt("TestId", -1)
            answerText = jsonParser.getStringOrDefault("AnswerText", "")
            return this
        }

        override fun toJson(): JSONObject {
            return JsonObjectBuilder()
                    .putNumber("AnswerId", answerId)
                    .putNumber("TestId", testId)
                    .putString("AnswerText", answerText, skipNull = true)
                    .getJson()
        }
    }

    class Response constructor() : JsonSerializable {
        private var id: Long = -1L
        /**
         * Held as the raw server integer. getState maps any value without a matching MessageState
         * to NONE.
         */
        private var state : Int = MessageState.NONE.serverEnum
        var statusTimeStampMs: Long = -1
            private set
        var answerText: String = ""
            private set
        var answerId: Long = -1
            private set
        var recipientId: Long = -1
            private set
        var mobileUserId: Long = -1
            private set
        private var pinned: Boolean = false
        private var deleted: Boolean = false
        var userPhotoUrl: String? = null
            private set

        /**
         * A Response created locally keeps id -1 until one with a server Id is parsed.
         */
        val isPersisted: Boolean
            get() = id >= 0

        fun getState(): MessageState {
            return MessageState.fromServerValue(state)
        }

        fun setState(state: MessageState?) {
            this.state = (state ?: MessageState.NONE).serverEnum
        }

        var isPinned: Boolean
            get() = pinned
            set(pinned) {
                this.pinned = pinned
            }

        override fun fromJson(jsonParser: JsonParser): JsonSerializable {
            id = jsonParser.getLong("Id", -1L)
            state = jsonParser.getInt("UserMessageStatus", MessageState.NONE.serverEnum)
            // A positive time parsed from the server's StatusTime string wins. Otherwise the
            // numeric StatusTimeStampMs that toJson writes is used, and failing that the current
            // value.
            statusTimeStampMs = pickValue(IsoDateUtils.parseIsoMillis(jsonParser.getStringOrDefault("StatusTime", "")), jsonParser.getLong("StatusTimeStampMs", statusTimeStampMs))
            answerText = jsonParser.getStringOrDefault("AnswerText", answerText)
            answerId = jsonParser.getLong("AnswerId", answerId)
            recipientId = jsonParser.getLong("RecipientId", recipientId)
            mobileUserId = jsonParser.getLong("MobileUserId", mobileUserId)
            pinned = jsonParser.getBoolean("IsPinned", pinned)
            deleted = jsonParser.getBoolean("IsDeleted", deleted)
            userPhotoUrl = jsonParser.optString("UserPhotoUrl", userPhotoUrl)
            return this
        }

        override fun toJson(): JSONObject {
            return JsonObjectBuilder()
                    .setNullSentinel(-1)
                    .putNumber("Id", id)
                    .putNumber("UserMessageStatus", state)
                    .putNumber("StatusTimeStampMs", statusTimeStampMs)
                    .putString("AnswerText", answerText, skipNull = true)
                    .putNumber("AnswerId", answerId)
                    .putNumber("RecipientId", recipientId)
                    .putNumber("MobileUserId", mobileUserId)
                    .putBoolean("IsPinned", pinned)
                    .putBoolean("IsDeleted", deleted)
                    .putString("UserPhotoUrl", userPhotoUrl, skipNull = true)
                    .getJson()

        }
    }

    var id = -1L
        private set
    var creatorPictureUrl = ""
        private set
    var priority = 0
        private set
    var multipleChoices = ArrayList<MultipleChoice>()
        private set
    var message = ""
        private set
    var messageHtml = ""
        private set
    var header = ""
        private set

    var messageTimeStampMs = -1L
        private set
    /**
     * Keeps Long.MAX_VALUE unless a positive validity is parsed or an internal JSON supplies
     * another number.
     */
    var validityTimeStampMs = Long.MAX_VALUE
        private set
    var responses = ArrayList<Response>()
        private set
    var attachments = ArrayList<Attachment>()
        private set

    /**
     * The first attachment's file URL: a message that carries media has one, else null.
     */
    val mediaUrl: String?
        get() = attachments.firstOrNull()?.fileUrl
    var recipientsCount: Int = 0
        private set
    var kind : MessageKind? = null
        private set
    var creatorDisplayName: String = ""
        private set
    var requestLocation: Boolean = false
        private set
    var requestPhoto: Boolean = false
        private set
    var userPhotoUrl : String? = null
    /**
     * Cached by findResponse. fromJson does not reset it.
     */
    var currentResponse : Response = Response()
        private set

    override fun fromJson(jsonParser: JsonParser): JsonSerializable {
        message = jsonParser.getStringOrDefault("Message", "")
        messageHtml = jsonParser.getStringOrDefault("MessageHtml", "")
        header = jsonParser.getStringOrDefault("Header", "")
        // The choice, attachment and response lists are replaced with new lists on each parse, not
        // merged.
        multipleChoices = jsonParser.getArrayParser("MultipleChoices").getObjects(MultipleChoice::class.java)
        // Server JSON uses CreatorPictureUrl. The internal JSON written by toJson uses
        // CreatorIconUrl, which is read here as the fallback.
        creatorPictureUrl = jsonParser.getStringOrDefault("CreatorPictureUrl",
                jsonParser.getStringOrDefault("CreatorIconUrl", creatorPictureUrl))
        id = jsonParser.getLong("Id", id)
        priority = jsonParser.getInt("Priority", priority)
        attachments = jsonParser.getArrayParser("UserMessageAttachments").getObjects(Attachment::class.java)
        responses = jsonParser.getArrayParser("UserMessageResponses").getObjects(Response::class.java)
        // Defaults to 0, not the current value, when the key is absent.
        recipientsCount = jsonParser.getInt("RecipientsCount", 0)
        kind = MessageKind.fromValue(jsonParser.getInt("KindId", -1))
        creatorDisplayName = jsonParser.getStringOrDefault("CreatorDisplayName", creatorDisplayName)
        requestLocation = jsonParser.getBoolean("RequestLocation", requestLocation)
        requestPhoto = jsonParser.getBoolean("RequestPhoto", requestPhoto)
        userPhotoUrl = jsonParser.optString("UserPhotoUrl", userPhotoUrl)
        // Internal JSON stores milliseconds directly. Server JSON gives ISO strings, and through
        // pickValue a parse that is not positive keeps the current value.
        if (jsonParser.getBoolean("isInternalJson", false)) {
            messageTimeStampMs = jsonParser.getLong("MessageTimeStampMs", messageTimeStampMs)
            validityTimeStampMs = jsonParser.getLong("ValidityTimeStampMs", validityTimeStampMs)
        } else {
            messageTimeStampMs = pickValue(IsoDateUtils.parseIsoMillis(jsonParser.getStringOrDefault("MessageTime", "")),
                    messageTimeStampMs)
            validityTimeStampMs = pickValue(IsoDateUtils.parseIsoMillis(jsonParser.getStringOrDefault("Validity", "")),
                    validityTimeStampMs)
        }
        return this
    }

    /**
     * Once the cached response is persisted, it is returned as is, whatever mobileUserId is
     * passed. Otherwise it searches responses for one whose recipientId or mobileUserId matches.
     * With no match, a fresh unpersisted Response is cached, so the next call searches again. For
     * example, with a response of id 10 and recipientId 5, findResponse(5) caches it, and a later
     * findResponse(7) still returns it.
     */
    fun findResponse(mobileUserId: Long): Response {
        if (!currentResponse.isPersisted) {
            currentResponse = responses.firstOrNull {
                it.recipientId == mobileUserId || it.mobileUserId == mobileUserId
            } ?: Response()
        }
        return currentResponse
    }

    override fun toJson(): JSONObject {
        // Marks the output with isInternalJson and writes times as millisecond numbers, so
        // fromJson reads them back without ISO parsing. A null kind is written as NONE's value.
        return JsonObjectBuilder()
                .putBoolean("isInternalJson", true) // signals internal formatted values
                .putNumber("Id", id)
                .putString("CreatorIconUrl", creatorPictureUrl, skipNull = true)
                .putString("Message", message, skipNull = true)
                .putString("MessageHtml", messageHtml, skipNull = true)
                .putString("Header", header, skipNull = true)
                .putList("MultipleChoices", multipleChoices)
                .putNumber("MessageTimeStampMs", messageTimeStampMs)
                .putNumber("ValidityTimeStampMs", validityTimeStampMs)
                .putNumber("Priority", priority)
                .putNumber("RecipientsCount", recipientsCount)
                .putNumber("KindId", (kind ?: MessageKind.NONE).value)
                .putList("UserMessageAttachments", attachments)
                .putList("UserMessageResponses", responses)
                .putString("CreatorDisplayName", creatorDisplayName, skipNull = true)
                .putBoolean("RequestLocation", requestLocation)
                .putBoolean("RequestPhoto", requestPhoto)
                .putString("UserPhotoUrl", userPhotoUrl, skipNull = true)
                .getJson()
    }

    /**
     * pickValue(0, 1700) returns 1700 and pickValue(5, 1700) returns 5, so an ISO parse result of
     * zero or below never replaces a known time.
     */
    companion object {

        // Falls back to the second value when the first one is not positive
        private fun pickValue(value1: Long, value2: Long): Long {
            return if (value1 > 0) value1 else value2
        }
    }
}
