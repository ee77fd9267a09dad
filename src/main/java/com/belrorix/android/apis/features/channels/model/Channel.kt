/*
 * Holds one chat channel's data, read by Gson through the SerializedName keys, and passes it
 * between Android components as a Parcelable. writeToParcel writes the constructor fields in
 * declaration order, and Creator.createFromParcel reads them back in that same order as positional
 * constructor arguments, so both must change together. Each nullable number is written as an int
 * flag, 0 for null or 1 followed by the value. theChannelType maps the raw channelType string to
 * the Type enum on every read.
 */
package com.belrorix.android.apis.features.channels.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belrorix.android.apis.R
import com.pelberen.sdk.models.chat.ChatMessage

data class Channel(
    @SerializedName("id") val nowForceId: String = "",
    @SerializedName("entityId") val entityId: Long = -1L,
    @SerializedName("externalId") val externalId: String?,
    @SerializedName("name") val name: String = "",
    @SerializedName("type") val channelType: String = "Group",
    @SerializedName("icon") val channelIcon: String? = null,
    @SerializedName("membersCount") val membersCount: Int = 0,
    @SerializedName("lastConversionTime") val lastConversionTime: Long? = -1L,
    @SerializedName("location") val location: String? = null,
    @SerializedName("status") val status: Int? = null,
    @SerializedName("isSelected") var isSelected: Boolean = false,
    @SerializedName("lastMessageType") var lastMessageType: Int,
    @SerializedName("lastMessageSender") var lastMessageSender: String?,
    @SerializedName("lastMessageValue") var lastMessageValue: String? = "Dana is typing",
    @SerializedName("lastMessageDate") var lastMessageDate: Long? = -1L,
    @SerializedName("unreadMessagesCount") var unreadMessagesCount: Long = 12L,
    @SerializedName("isPinned") var isPinned: Boolean = false,
    @SerializedName("isMuteNotifications") var isMuteNotifications: Boolean = false,
    @SerializedName("isMuteSpeaker") var isMuteSpeaker: Boolean = false,
) : Parcelable {
    companion object {
        /**
         * Android looks up a static CREATOR field on Parcelable classes, and JvmField exposes this
         * companion property as that static field.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Channel> = Creator()
    }

    enum class Type(
        val value: String,
        val stringRes: Int
    ) {
        Group("department", R.string.channelTypeGroup),

        Incident("incident", R.string.channelTypeIncident),

        Chat("chat", R.string.channelTypeChat);
        companion object {
            // Unknown values fall back to the first entry.
            fun fromValue(value: String): Type {
                // Matches on value, not on the entry name: "incident" gives Incident, while
                // "Group", "" or any unmatched text gives Group because it is entries[0].
                return (Type.entries.firstOrNull { it.value == value } ?: Type.entries[0])
            }
        }
    }

    val theChannelType: Type get() = Type.fromValue(channelType)

    override fun describeContents(): Int = 0

    /**
     * These three are declared in the body, so they are outside equals, hashCode and copy and are
     * never written to the parcel; a Channel rebuilt by Creator starts with false, false and null.
     */
    var isActive: Boolean = false
    var markForDeleted: Boolean = false
    var lastMessage: ChatMessage? = null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(nowForceId)
        dest.writeLong(entityId)
        dest.writeString(externalId)
        dest.writeString(name)
        dest.writeString(channelType)
        dest.writeString(channelIcon)
        dest.writeInt(membersCount)
        // A null time writes only the int 0; a time of 5 writes 1 and then the long 5, and the
        // reader checks the flag before reading the long.
        if (lastConversionTime == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(lastConversionTime)
        }
        dest.writeString(location)
        if (status == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(status)
        }
        // Booleans travel as ints, 1 for true and 0 for false, and are read back as != 0.
        dest.writeInt(if (isSelected) 1 else 0)
        dest.writeInt(lastMessageType)
        dest.writeString(lastMessageSender)
        dest.writeString(lastMessageValue)
        // Copying the mutable property into a local lets the null check smart-cast it to Long for
        // writeLong.
        val lastMessageDate = this.lastMessageDate
        if (lastMessageDate == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(lastMessageDate)
        }
        dest.writeLong(unreadMessagesCount)
        dest.writeInt(if (isPinned) 1 else 0)
        dest.writeInt(if (isMuteNotifications) 1 else 0)
        dest.writeInt(if (isMuteSpeaker) 1 else 0)
    }

    class Creator : Parcelable.Creator<Channel> {
        override fun createFromParcel(source: Parcel): Channel {
            // The readString()!! calls for id, name and type need non-null strings in the parcel,
            // otherwise a NullPointerException is thrown.
            return Channel(
                source.readString()!!,
                source.readLong(),
                source.readString(),
                source.readString()!!,
                source.readString()!!,
                source.readString(),
                source.readInt(),
                if (source.readInt() == 0) null else source.readLong(),
                source.readString(),
                if (source.readInt() == 0) null else source.readInt(),
                source.readInt() != 0,
                source.readInt(),
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) source.readLong() else null,
                source.readLong(),
                source.readInt() != 0,
                source.readInt() != 0,
                source.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<Channel?> {
            // Parcel uses this to size typed arrays, and it returns an array holding only nulls.
            return arrayOfNulls(size)
        }

    }

}
