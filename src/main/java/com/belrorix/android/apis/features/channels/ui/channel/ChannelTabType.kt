package com.belrorix.android.apis.features.channels.ui.channel

import com.belrorix.android.apis.features.channels.model.Channel

/**
 * A tab of the channels list; channelType picks the channels it shows, null shows them all.
 */
enum class ChannelTabType(val index: Int, val channelType: Channel.Type?) {
    Recent(0, null),
    Group(1, Channel.Type.Group),
    Incident(2, Channel.Type.Incident);

    companion object {
        fun fromIndex(index: Int): ChannelTabType? = entries.firstOrNull { it.index == index }
    }
}
