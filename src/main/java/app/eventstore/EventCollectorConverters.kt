package app.eventstore

import androidx.room.TypeConverter
import com.pelberen.sdk.models.eventCollecting.EventCollectorReason
import com.pelberen.sdk.models.eventCollecting.EventCollectorType

/**
 * Stores the event's reason and type as their string values; null stays null, and a value no
 * enum entry has reads back as null.
 */
class EventCollectorConverters {
    @TypeConverter
    fun reasonToString(reason: EventCollectorReason?): String? = reason?.value

    @TypeConverter
    fun stringToReason(value: String?): EventCollectorReason? = EventCollectorReason.fromValue(value)

    @TypeConverter
    fun typeToString(type: EventCollectorType?): String? = type?.value

    @TypeConverter
    fun stringToType(value: String?): EventCollectorType? = EventCollectorType.fromValue(value)
}
