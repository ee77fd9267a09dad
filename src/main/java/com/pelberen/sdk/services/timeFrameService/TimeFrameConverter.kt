/*
 * Room converters for TimeFrame. Selected days are stored as list text such as "[1, 3, 5]" and
 * parsed back by Gson, with null staying null, and FrameType is stored as its ordinal, which
 * FrameType.fromValue must accept.
 */
package com.pelberen.sdk.services.timeFrameService

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelberen.sdk.models.FrameType

class TimeFrameConverter {
    @TypeConverter
    fun daysToString(selectedDays: MutableList<Int>?): String? {
        return selectedDays?.toString()
    }

    @TypeConverter
    fun frameTypeToInt(frameType: FrameType): Int {
        return frameType.ordinal
    }

    @TypeConverter
    fun getDayListFromString(dayListString: String?): MutableList<Int>? {
        return Gson().fromJson<MutableList<Int>>(
            dayListString,
            object : TypeToken<List<Int>>() {}.type
        )
    }

    @TypeConverter
    fun frameTypeFromValue(frameTypeValue: Int): FrameType {
        return FrameType.fromValue(frameTypeValue)
    }
}
