/*
 * Converts CallLog columns to and from stored values: dates as text with milliseconds, actions and
 * states as their ints, affiliations as text.
 */
package app.calllog2

import com.pelberen.sdk.models.CallLogAction
import com.pelberen.sdk.models.CallLogState
import com.pelberen.sdk.models.contacts.MucAffiliation
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Column conversions of the CallLog table. Each read/write pair round-trips.
 */
class CallLogConverters {

	fun stringToDate(dateString: String?): Date? {
		// Tries the millisecond format first, then the plain one; text that fits neither becomes
		// null.
		return dateString?.let {
			try {
				try {
					dateTimeWithMillisFormat.parse(it)
				} catch (e: ParseException) {
					// Rows written without milliseconds
					dateTimeFormat.parse(it)
				}
			} catch (e: Exception) {
				null
			}
		}
	}

	fun dateToString(date: Date?): String? {
		// Always writes milliseconds, which the first parse attempt reads back.
		return date?.let { dateTimeWithMillisFormat.format(it) }
	}

	fun intToEnum(value: Int?): CallLogAction? {
		return value?.let { CallLogAction.fromValue(it) }
	}

	fun enumToInt(action: CallLogAction?): Int? {
		return action?.get()
	}

	fun intToCallLogState(value: Int?): CallLogState? {
		return value?.let { CallLogState.fromValue(it) }
	}

	fun callLogStateToInt(state: CallLogState?): Int? {
		return state?.get()
	}

	fun stringToAffiliation(value: String?): MucAffiliation? {
		return MucAffiliation.fromString(value)
	}

	fun affiliationToString(affiliation: MucAffiliation?): String? {
		return affiliation?.name
	}

	companion object {
		/**
		 * Each access builds a new SimpleDateFormat, so no instance is shared between calls or
		 * threads; both use the default time zone.
		 */
		private val dateTimeWithMillisFormat: DateFormat get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
		private val dateTimeFormat: DateFormat get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
	}
}
