/*
 * Declares the data contract for channels: fetching channels, chat messages and details, starting
 * and stopping the session, muting, pinning and push-to-talk. Session events reach the caller
 * through the single Callback passed to setCallback. start takes the caller's coroutine scope and
 * returns a ChannelStatus, and stop ends the session. The companion works out the user's
 * registration status from permissions and configuration on every read.
 */
package com.belrorix.android.apis.features.channels.repo

import com.belrorix.android.apis.features.Repo
import com.belrorix.android.apis.features.channels.model.Channel
import com.belrorix.android.apis.features.channels.model.ChannelDetails
import com.belrorix.android.apis.features.channels.model.IncidentChannel
import com.belrorix.android.apis.features.channels.model.RegistrationStatus
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.utils.resource.Resource
import com.pelberen.sdk.models.Connectivity
import com.pelberen.sdk.models.chat.ChatMessage
import app.presence.ContactLists
import app.presence.ContactRoster
import chatevents.IncomingChatMessagesEvent
import voipevents.ContactTransmissionChangedEvent
import kotlinx.coroutines.CoroutineScope

interface ChannelsRepo : Repo {
    /**
     * Receives session events from the implementation: channel activation, incoming talk and chat,
     * and changes to the contact or channel lists.
     */
    interface Callback {
        fun onChannelActive(channelId: String)
        fun onIncomingPtt(ptt: ContactTransmissionChangedEvent)
        fun onIncomingChat(chat: IncomingChatMessagesEvent)
        fun onContactsRemoved(contacts: ContactRoster?)
        fun onChannelsChanged()
        fun onContactsAdded(contacts: ContactLists?)
    }

    suspend fun getChannels(): Resource<List<Channel>>
    suspend fun getChatMessages(synchContactId: String?): Resource<List<ChatMessage>>
    suspend fun getChannelDetails(channelType: String, entityId: Long): Resource<ChannelDetails>
    suspend fun getIncidentChannelId(incidentId: Long): IncidentChannel?
    suspend fun start(viewModelScope: CoroutineScope): ChannelStatus
    suspend fun stop(): Boolean
    suspend fun setChannelsNotificationsMuted(muteChannelsNotifications: Boolean): Resource<Boolean>
    suspend fun setChannelsSpeakerMuted(muteChannelsSpeaker: Boolean): Resource<Boolean>
    suspend fun setChannelNotificationsMuted(channel: Channel, muteNotifications: Boolean): Resource<Boolean>
    suspend fun setChannelSpeakerMuted(channel: Channel, muteSpeaker: Boolean): Resource<Boolean>
    suspend fun setChannelPinned(channel: Channel): Resource<Boolean>
    fun setCallback(callback: Callback)
    fun getLastChatMessages(synchContactId: String): ChatMessage?
    fun sendMessage(participantExternalId: String, message: String): ChatMessage?
    fun logOutOfPelbeRenSdk()
    fun getConnectivity(): Connectivity
    fun getUserExternalId(): String
    /**
     * The talk overloads differ only in how the target is given: no channel, a channel id, or a
     * Channel object.
     */
    fun talk(talk: Boolean): Boolean
    fun talk(talk: Boolean, channelId: String): Boolean
    fun talk(talk: Boolean, channel: Channel): Boolean
    /**
     * The chat channel and the current channel are held separately, and only the chat channel
     * setter accepts null.
     */
    fun getChatChannel(): Channel?
    fun getChannel(): Channel?
    fun setChannel(channel: Channel)
    fun setChatChannel(channel: Channel?)
    fun getSosIncidentId(): String?
    fun setSosIncidentId(id: String?)
    fun setUnreadMessagesCount(externalId: String)
    fun isLoginSuccess(): Boolean
    fun getDisplayName(userId: String): String?

    fun areChannelsNotificationsMuted(channels: List<Channel>): Boolean
    fun areChannelsSpeakerMuted(channels: List<Channel>): Boolean

    companion object {
        const val CHANNEL_TAGS = "CHANNELS"
        /**
         * Computed on each read with no caching. The result is Unauthorized if the permission
         * resolver denies PTT use. Otherwise it is Registered only when isPttActiveUser is exactly
         * true, so false and null both give Unregistered.
         */
        val registrationStatus: RegistrationStatus
            get() = if (PermissionProfileResolver().isAllowedToUsePtt())
                if (ConfigurationStore.getInstance().userDetails.isPttActiveUser == true)
                    RegistrationStatus.Registered else RegistrationStatus.Unregistered else RegistrationStatus.Unauthorized
    }
}
