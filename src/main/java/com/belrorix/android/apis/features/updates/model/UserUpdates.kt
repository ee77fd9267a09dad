/*
 * Models the status-type list from the server and its Room entity, where a titled group holds
 * UserUpdate items that are stored in user_updates by id. UserUpdate keeps its action as a raw int
 * column, which getStatusAction and StatusAction.fromId map to the enum, and both classes provide
 * empty placeholder values.
 */
package com.belrorix.android.apis.features.updates.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

data class UserUpdates(
    @SerializedName("Title") val title: String = "Updates",
    @SerializedName("Items") val items: List<UserUpdate>? = null
) {

    val isValid: Boolean get() = true


    companion object {
        /**
         * Has an empty title, unlike the "Updates" default.
         */
        val empty = UserUpdates("", null)
    }

    @Entity(tableName = "user_updates")
    data class UserUpdate(
        @PrimaryKey @SerializedName("ID") val id: Int,
        @SerializedName("Name") val name: String,
        @SerializedName("IconUrl") val iconUrl: String? = null,
        @SerializedName("AllowText") var allowText: Boolean = false,
        @SerializedName("SendLocation") val sendLocation: Boolean = false,
        @ColumnInfo(name = "statusActionAsInt") @SerializedName("StatusAction") val statusActionAsInt: Int = 0,
        @SerializedName("ActionObjectId") val actionObjectId: String? = null,
        @SerializedName("TemplateId") val templateId: Int = -1,
        @ColumnInfo @SerializedName("CategoryDesc") var categoryDesc: String?
    ) {

        /**
         * Declared in the body, so it is not part of equals, hashCode, copy or toString.
         */
        @SerializedName("UserText")
        var userText: String? = null

        // Falls back to None when the raw value matches no known action
        fun getStatusAction(): StatusAction {
            // For example, a stored value of 2 returns Exposed, while 0, the default, returns
            // None.
            for (action in StatusAction.values()) {
                if (action.id == statusActionAsInt)
                    return action
            }
            return StatusAction.None
        }

        enum class StatusAction(val id: Int) {
            None(-3),

            Quarantined(1),

            Exposed(2),

            Infected(3);

            companion object {
                /**
                 * Unlike getStatusAction, returns null for an unknown id, while -3 still gives
                 * None.
                 */
                fun fromId(id: Int): StatusAction? {
                    for (action in values()) {
                        if (id == action.id)
                            return action
                    }
                    return null
                }
            }
        }

        companion object {
            /**
             * Placeholder row with id -1 and a stored action of 0, which maps to None.
             */
            val empty = UserUpdate(
                -1,
                "",
                "",
                false,
                false,
                0,
                null,
                -1,
                null
            )
        }
    }

}
