// Stand-in for the support-chat SDK's chat message entity (the SDK is served by no registry).
// Only the fields and helpers that the app's chat cards, use cases and mappers read.
package com.zoho.livechat.android.modules.messages.domain.entities

import com.google.gson.JsonElement
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class Message(
    val acknowledgementKey: String? = null,
    val conversationId: String? = null,
    val chatId: String? = null,
    val rChatId: String? = null,
    val sequenceId: Long? = null,
    val messageType: Type = Type.Text,
    val status: Status = Status.Sent,
    val id: String? = null,
    val uniqueID: String? = null,
    val infoMessage: Any? = null,
    val message: String? = null,
    val comment: String? = null,
    val messageStringResourceId: Int? = null,
    val sender: String? = null,
    val displayName: String? = null,
    val attachment: Attachment? = null,
    val meta: Meta? = null,
    val respondedMessage: RespondedMessage? = null,
    val isBot: Boolean? = null,
    val isRead: Boolean? = null,
    val isTyping: Boolean? = null,
    val extras: Extras? = null,
    val serverTime: Long? = null,
    val clientTime: Long? = null,
    val previousMessageTime: Long? = null,
) {
    /** Set by the list that shows the message: true for the newest one. */
    var isLastMessage: Boolean = false

    /** The client time as hours and minutes ("09:05"); empty without a time. */
    fun getFormattedClientTime(): String =
        clientTime?.let { SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(it)) } ?: ""

    enum class Type(val stringValue: String) {
        Text("text"), Image("image"), Video("video"), Audio("audio"), File("file"),
        WidgetImage("widget_image"), WidgetVideo("widget_video"), WidgetInputDropdown("widget_input_dropdown"),
        WidgetInputEmail("widget_input_email"), WidgetInputName("widget_input_name"),
        WidgetLikeRating("widget_like_rating"), WidgetStarRating("widget_star_rating"),
        WidgetMultiSelect("widget_multi_select"), WidgetSingleSelection("widget_single_select"),
        WidgetSlider("widget_slider"), WidgetRangeSlider("widget_range_slider"),
        WidgetCalendar("widget_calendar"), WidgetTimeslots("widget_timeslots"), WidgetLocation("widget_location");
    }

    enum class Status { Sending, Uploading, Sent, Failure }

    enum class Position { First, Last }

    data class Attachment(
        val type: String? = null,
        val fileSize: Long? = null,
        val name: String? = null,
        val url: String? = null,
        val dimension: Dimension? = null,
        val redirect: String? = null,
        val blurImage: String? = null,
        val rating: Double? = null,
    ) {
        fun getFileName(): String? = name
        fun getSize(): Long = fileSize ?: 0L

        data class Dimension(val width: Int, val height: Int)
    }

    data class Extras(
        val localFilePath: String? = null,
        val fileName: String? = null,
        val localFileSize: Long = 0L,
        val mediaDuration: Long = -1L,
        val mediaDurationText: String? = null,
        val uploadFileType: UploadFileType? = null,
    )

    data class User(val id: String? = null, val name: String? = null)

    data class RespondedMessage(val message: String? = null, val values: List<Value>? = null) {
        data class Value(val value: String?, val label: String?) {
            companion object {
                @JvmStatic
                fun getLabels(values: List<Value>): List<String?> = values.map { it.label }
            }
        }
    }

    data class Meta(
        val displayCard: DisplayCard? = null,
        val inputCard: InputCard? = null,
        val cardData: CardData? = null,
        val resourceType: String? = null,
        val resourceId: String? = null,
        val resourceTitle: String? = null,
        val creator: User? = null,
        val lastModifier: User? = null,
        val metaType: MetaType? = null,
        val isForm: Boolean = false,
    ) {
        enum class MetaType { ContentModerationWaring, ContentModerationClose, ContentModerationBlock }

        data class CardData(val value: Value? = null) {
            data class Value(
                val value: String? = null,
                val label: String? = null,
                val image: String? = null,
                val latitude: Double? = null,
                val longitude: Double? = null,
            )
        }

        data class InputCard(
            val label: String? = null,
            val placeholder: String? = null,
            val value: String? = null,
            val values: List<Any>? = null,
            val options: JsonElement? = null,
            val minimumSelection: Int? = null,
            val maximumSelection: Int? = null,
            val isMultiple: Boolean? = null,
            val selectLabel: String? = null,
            val level: Int? = null,
            val error: List<String>? = null,
        )

        data class DisplayCard(
            val type: Type? = null,
            val url: String? = null,
            val title: String? = null,
            val subTitle: String? = null,
            val image: String? = null,
            val imagePosition: ImagePosition? = null,
            val actions: List<Action>? = null,
            val elements: List<Element>? = null,
            val links: List<Link>? = null,
            val linkInfo: LinkInfo? = null,
            val phrases: List<Phrase>? = null,
        ) {
            enum class ImagePosition { Fill, Fit }

            data class Action(
                val type: String? = null,
                val name: String? = null,
                val label: String? = null,
                val link: String? = null,
                val clientActionName: String? = null,
            )

            data class Element(
                val id: String? = null,
                val title: String? = null,
                val subTitle: String? = null,
                val image: String? = null,
                val actions: List<Action>? = null,
            )

            data class Link(val text: String? = null, val url: String? = null, val icon: String? = null)

            data class LinkInfo(
                val url: String? = null,
                val title: String? = null,
                val thumbnailUrl: String? = null,
                val favIconLink: String? = null,
                val providerName: String? = null,
                val providerUrl: String? = null,
            )

            data class Phrase(val text: String? = null)
        }

        companion object {
            /** A copy of the meta marked as a form question (or not). */
            @JvmStatic
            fun setAsForm(meta: Meta?, isForm: Boolean): Meta? = meta?.copy(isForm = isForm)
        }
    }

    companion object {
        /** A copy of the message whose sender is (or is not) a bot. */
        @JvmStatic
        fun setBotAttender(message: Message?, isBot: Boolean): Message? = message?.copy(isBot = isBot)

        /** A copy of the message carrying the given meta. */
        @JvmStatic
        fun addMeta(message: Message?, meta: Meta?): Message? = message?.copy(meta = meta)
    }
}
