/*
 * Room type converters that turn column values into model types and back. Dates are stored as text
 * in fixed patterns, marker statuses as Gson JSON, and locations through LocationUtils. State
 * enums go through their own fromValue/get or fromString lookups. Both date converters share two
 * SimpleDateFormat instances kept in the companion object and lock them on each use.
 */
package com.pelberen.sdk.services.chatService.chatDbHelper

import android.location.Location
import androidx.room.TypeConverter
import app.util.LocationUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelberen.sdk.models.chat.ChatAttachmentState
import com.pelberen.sdk.models.chat.ChatAttachmentType
import com.pelberen.sdk.models.chat.ChatConversationMessageState
import com.pelberen.sdk.models.chat.ChatMarkerStatuses
import com.pelberen.sdk.models.chat.ChatMessage
import com.pelberen.sdk.models.chat.SplashMessageState
import com.pelberen.sdk.models.contacts.MucAffiliation
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class ChatConverters {
	private class ToMessageList : TypeToken<List<ChatMessage>>()
	private class ToGroupChatMarkersList : TypeToken<ChatMarkerStatuses>()

	/**
	 * Tries the millisecond pattern first because dateToString writes that form. Text in the form
	 * yyyy-MM-dd HH:mm:ss with no fraction throws ParseException there and is read by the second
	 * pattern. Any failure, including one from the fallback, becomes null instead of propagating.
	 * Null input gives null.
	 */
	@TypeConverter
	fun stringToDate(dateString: String?): Date? {
		return dateString?.let {
			try {
				try {
					// Attempt to parse with milliseconds
					synchronized(dateTimeWithMillisFormat) { dateTimeWithMillisFormat.parse(it) }
				} catch (e: ParseException) {
					// Fallback to parsing without milliseconds
					synchronized(dateTimeFormat) { dateTimeFormat.parse(it) }
				}
			} catch (e: Exception) {
				null
			}
		}
	}

	/**
	 * Always writes milliseconds, so its output is read back by the first parser in stringToDate.
	 * The text carries no zone, as SimpleDateFormat uses the device's default time zone for both
	 * directions.
	 */
	@TypeConverter
	fun dateToString(date: Date?): String? {
		return date?.let {
			synchronized(dateTimeWithMillisFormat) { dateTimeWithMillisFormat.format(it) }
		}
	}

	@TypeConverter
	fun toGroupChatMarkersList(groupChatMarkerString: String?): ChatMarkerStatuses? {
		return Gson().fromJson<ChatMarkerStatuses>(groupChatMarkerString, ToGroupChatMarkersList().type)
	}

	@TypeConverter
	fun groupChatMarkersToString(groupChatMarkerStatus: ChatMarkerStatuses?): String {
		return Gson().toJson(groupChatMarkerStatus)
	}

	@TypeConverter
	fun stringToLocation(locationString: String?): Location? {
		return LocationUtils.parseLocation(locationString)
	}

	@TypeConverter
	fun locationToString(location: Location?): String {
		return LocationUtils.formatLocation(location)
	}

	/**
	 * A null column stays null; only non-null ints reach fromValue.
	 */
	@TypeConverter
	fun intToAttachmentState(chatAttachmentStateInt: Int?): ChatAttachmentState? {
		return chatAttachmentStateInt?.let{ ChatAttachmentState.fromValue(it) }
	}

	@TypeConverter
	fun attachmentStateToInt(chatAttachmentState: ChatAttachmentState?): Int? {
		return chatAttachmentState?.get()
	}

	@TypeConverter
	fun stringToAttachmentType(attachmentTypeString: String?): ChatAttachmentType? {
		return ChatAttachmentType.fromString(attachmentTypeString)
	}

	@TypeConverter
	fun attachmentTypeToString(attachmentType: ChatAttachmentType?): String? {
		return attachmentType.toString()
	}


	@TypeConverter
	fun intToConversationMessageState(chatConversationStateInt: Int?): ChatConversationMessageState? {
		return chatConversationStateInt?.let{ChatConversationMessageState.fromValue(it)}
	}

	@TypeConverter
	fun conversationMessageStateToInt(chatConversationState: ChatConversationMessageState?): Int? {
		return chatConversationState?.get()
	}

	@TypeConverter
	fun intToSplashMessageState(splashMessageStateInt: Int?): SplashMessageState? {
		return splashMessageStateInt?.let{SplashMessageState.fromValue(it)}
	}

	@TypeConverter
	fun splashMessageStateToInt(splashMessageState: SplashMessageState?): Int? {
		return splashMessageState?.get()
	}






	@TypeConverter
	fun stringToMucAffiliation(mucAffiliationString: String?): MucAffiliation? {
		return MucAffiliation.fromString(mucAffiliationString)
	}

	/**
	 * Stores the enum constant's name; reading back goes through MucAffiliation.fromString.
	 */
	@TypeConverter
	fun mucAffiliationToString(mucAffiliation: MucAffiliation?): String? {
		return mucAffiliation?.name
	}

	companion object {
		/**
		 * These instances are shared across all converter instances and threads. SimpleDateFormat
		 * is not thread-safe, so every parse and format above synchronizes on the instance it
		 * uses.
		 */
		private val dateTimeWithMillisFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS") // Format with milliseconds
		private val dateTimeFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
	}

}
