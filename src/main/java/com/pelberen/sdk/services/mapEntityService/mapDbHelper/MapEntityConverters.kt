/*
 * Room type converters that store map-entity fields as text, mostly as JSON written and read by a
 * new Gson for each call. Objects such as Location, User and Exposure go through Gson both ways.
 * Coordinate and area lists are written with Kotlin's list toString and read back with Gson, which
 * works because that bracketed form is also a JSON array.
 */
package com.pelberen.sdk.services.mapEntityService.mapDbHelper

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelberen.sdk.models.entities.AlertStyle
import com.pelberen.sdk.models.entities.AssigneeItem
import com.pelberen.sdk.models.entities.TaskLocation
import com.pelberen.sdk.models.entities.User
import com.pelberen.sdk.models.entities.poi.Exposure
import com.pelberen.sdk.models.interactionData.Location
import com.pelberen.sdk.models.interactionData.MediaItem

class MapEntityConverters {
    @TypeConverter
    fun locationToString(location: Location?): String? {
        return Gson().toJson(location)
    }

    @TypeConverter
    fun taskLocationToString(taskLocation: TaskLocation?): String? {
        return Gson().toJson(taskLocation)
    }

    /**
     * For [51.5, -0.12] this writes "[51.5, -0.12]", the same text that getLocationFromString
     * parses back.
     */
    @TypeConverter
    fun locationListToString(location: MutableList<Double>): String {
        return location.toString()
    }

    @TypeConverter
    fun getLocationFromString(locationString: String): MutableList<Double> {
        return Gson().fromJson<MutableList<Double>>(
            locationString,
            object : TypeToken<List<Double>>() {}.type
        )
    }

    @TypeConverter
    fun userToString(user: User?): String? {
        return Gson().toJson(user)
    }

    /**
     * A null list becomes the JSON text "null".
     */
    @TypeConverter
    fun contactsToString(contacts: MutableList<String>?): String {
        return Gson().toJson(contacts)
    }

    /**
     * A null string and the text "null" both give null, so a null list written by contactsToString
     * comes back as null.
     */
    @TypeConverter
    fun contactsStringToList(contactsString: String?): MutableList<String>? {
        return Gson().fromJson<MutableList<String>>(
            contactsString,
            object : TypeToken<List<String>>() {}.type
        )
    }

    @TypeConverter
    fun mediaToString(media: List<MediaItem>?): String? {
        return Gson().toJson(media)
    }

    @TypeConverter
    fun assigneesToString(assignees: MutableList<AssigneeItem?>?): String? {
        return Gson().toJson(assignees)
    }

    @TypeConverter
    fun usersToString(users: MutableList<User?>?): String? {
        return Gson().toJson(users)
    }

    /**
     * The nesting prints level by level, e.g. [[[1.0, 2.0], [3.0, 4.0]]], which getAreaFromString
     * reads back into mutable lists.
     */
    @TypeConverter
    fun areaToString(area: List<List<List<Double>>>): String {
        return area.toString()
    }

    @TypeConverter
    fun getAreaFromString(areaString: String): MutableList<MutableList<MutableList<Double>>> {
        return Gson().fromJson<MutableList<MutableList<MutableList<Double>>>>(
            areaString,
            object : TypeToken<List<List<List<Double>>>>() {}.type
        )
    }

    /**
     * Exposure is stored as Gson JSON and read back by exposureFromString into Exposure's own
     * fields.
     */
    @TypeConverter
    fun exposureToString(exposure: Exposure): String {
        return Gson().toJson(exposure)
    }

    @TypeConverter
    fun exposureFromString(exposureString: String): Exposure {
        return Gson().fromJson(exposureString, Exposure::class.java)
    }


    /**
     * A null column value gives a null AlertStyle, and alertStyleToString writes a null style as
     * the text "null", which also reads back as null.
     */
    @TypeConverter
    fun alertStyleFromString(alertStyleString: String?): AlertStyle? {
        return Gson().fromJson<AlertStyle?>(alertStyleString, AlertStyle::class.java)
    }

    @TypeConverter
    fun alertStyleToString(alertStyle: AlertStyle?): String? {
        return Gson().toJson(alertStyle)
    }


    private class UserListType : TypeToken<List<User>>() {
    }

    private class MediaListType : TypeToken<List<MediaItem>>() {
    }

    private class AssigneeListType : TypeToken<List<AssigneeItem>>() {
    }
}
