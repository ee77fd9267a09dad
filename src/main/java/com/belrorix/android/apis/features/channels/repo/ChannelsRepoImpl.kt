/*
 * Implements the channel repository by registering with a backend over Retrofit, logging into the
 * PelbeRen SDK with the returned credentials, and then serving channels, chat and push-to-talk
 * through the SDK's contact, chat and voip services. start() must succeed before most other calls,
 * because it fills externalUserId and logs the SDK in. The channel list is merged on every
 * getChannels() call with a JSON copy kept in private shared preferences, which also holds the
 * notification and speaker mute flags. Push-to-talk state lives in one AtomicBoolean shared by
 * every talk path. The one-argument talk() picks its target in the order SOS incident, chat
 * channel, selected channel.
 */
package com.belrorix.android.apis.features.channels.repo

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import app.assets.AssetFileCopier
import app.events.DeviceConnectionEvent
import sipevents.AutoLogoutEvent
import sipevents.ConnectionStateEvent
import sipevents.ContactPttStateEvent
import sipevents.OrientationEvent
import sipevents.RtcpStatsEvent
import calllogevents.CallLogsChangedEvent
import calllogevents.HomeCallLogsChangedEvent
import chatevents.ChatConversationsChangedEvent
import chatevents.ChatMessageStateChangedEvent
import chatevents.ChatMessagesLoadedEvent
import chatevents.ChatStateChangeEvent
import chatevents.IncomingChatMessagesEvent
import chatevents.ReceiptReceivedEvent
import chatevents.XmppAttachedFileStatusEvent
import com.google.gson.Gson
import com.belrorix.android.apis.features.channels.api.ChannelsApi
import com.belrorix.android.apis.features.channels.model.Channel
import com.belrorix.android.apis.features.channels.model.ChannelDetails
import com.belrorix.android.apis.features.channels.model.ChannelsResponse
import com.belrorix.android.apis.features.channels.model.IncidentChannel
import com.belrorix.android.apis.features.channels.model.RegistrationResponse
import com.belrorix.android.apis.features.channels.notifications.PttBeepSounds
import com.belrorix.android.apis.features.common.executeApiCall
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.ui.notifications.NotificationsWrapper
import com.belrorix.android.apis.utils.resource.Resource
import com.pelberen.sdk.models.AudioSource
import com.pelberen.sdk.models.Connectivity
import com.pelberen.sdk.models.LoginReason
import com.pelberen.sdk.models.LoginResult
import com.pelberen.sdk.models.LoginState
import com.pelberen.sdk.models.LoginType
import com.pelberen.sdk.models.OrganizationProfile
import com.pelberen.sdk.models.SettingsModel
import com.pelberen.sdk.models.chat.ChatMessage
import com.pelberen.sdk.models.presence.Presence
import com.pelberen.sdk.models.sip.MediaType
import com.pelberen.sdk.models.sip.PttType
import com.pelberen.sdk.models.sip.TransportType
import com.pelberen.sdk.receivers.events.ExternalChannelChangedEvent
import com.pelberen.sdk.services.xmpp.PresenceChange
import app.presence.ContactBatch
import app.presence.ContactLists
import app.presence.PresenceSnapshot
import app.presence.ContactRoster
import app.presence.GroupHolder
import app.presence.GroupCount
import app.presence.GroupPresenceList
import app.presence.IdSet
import contactevents.OpenMapEvent
import deviceevents.BatteryLevelEvent
import deviceevents.CallStateEvent
import deviceevents.HeadsetPlugEvent
import ptt.PttEvent
import deviceevents.SD7SettingsEvent
import app.login.LoginService
import xmppevents.ConnectionDeactivatedEvent
import xmppevents.PresenceUpdateEvent
import xmppevents.SensorUpdatedEvent
import xmppevents.LocationsEvent
import voipevents.ActivePttChangedEvent
import voipevents.ContactTransmissionChangedEvent
import voipevents.EmergencyCallStateEvent
import voipevents.InCommunicationEvent
import voipevents.PttLimitedSoonEvent
import sdk.InteractAlertDialogDataEvent
import sdk.InteractFormEvent
import sdk.OpenContactEvent
import sdk.core.PelbeRenSdk
import sensorevents.SensorAddedEvent
import sensorevents.SensorDeletedEvent
import app.session.AccountHolder
import app.session.FlagHolder
import app.session.LocationHolder
import app.session.LocationSettingEvent
import app.session.SettingsRefreshedEvent
import app.session.SettingsSyncHolder
import app.session.VersionStatusHolder
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Singleton

/**
 * Keeps the channel list cached in shared preferences and bridges it to the PelbeRen SDK. Of the
 * listener callbacks, only incoming chat messages, contact additions and removals, and contact
 * transmission changes do anything here. The rest are deliberately empty.
 */
@Singleton
@SuppressLint("LogNotTimber")
class ChannelsRepoImpl(private val context: Context) :
    ChannelsRepo, PelbeRenSdk.Listener,
    LoginService.OAuthLoginListener, KoinComponent {

    /**
     * Receives the forwarded chat, contact and PTT events. It is set through setCallback() and
     * cleared by logOutOfPelbeRenSdk(), so events arriving after logout are dropped.
     */
    private var callback: ChannelsRepo.Callback? = null
    /**
     * Filled by init() with a cached copy of the incoming PTT tone. It stays null until then, and
     * notifications shown earlier get a null sound.
     */
    private var soundUri: Uri? = null
    /**
     * Selection state read by talk(). The SOS id and the chat channel below take precedence over
     * this channel.
     */
    private var channel: Channel? = null
    private var chatChannel: Channel? = null
    private var sosIncidentId: String? = null
    private val json: Gson by inject()
    private val notificationsWrapper: NotificationsWrapper by inject()
    /**
     * Non-null only while an incident-channel lookup is running. handleChatTalk() checks it so a
     * second lookup is not launched on top of the first.
     */
    private var fetchIncidentChannelJob: Job? = null
    /**
     * Assigned in start() from the registration response. Reading it through getUserExternalId()
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var externalUserId: String

    private var isRegistered: Boolean = false
    /**
     * Lets start() return early on repeated calls. It is set from the SDK login result and reset
     * in logOutOfPelbeRenSdk().
     */
    private var isLoginSuccess: Boolean = false

    /**
     * Lazy, so the client is built on the first API call, after okHttpClient (declared further
     * down) has been initialized. Retrofit needs the base URL to end in "/" to resolve relative
     * endpoint paths, hence the appended slash.
     */
    private val channelsApi: ChannelsApi by lazy {
        Retrofit.Builder()
            .baseUrl("${UriComposer().composeUrl(arrayOf(), "api2")}/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build().create(ChannelsApi::class.java)
    }

    companion object {
        /**
         * Public key read in getChannels() to force every channel's speaker muted. It lives in the
         * same preferences file as the cache.
         */
        const val SHARED_PREFS_IS_MUTE_ALL_KEY = "ChannelsSharedPrefsIsMuteAll"
        const val SHARED_PREFS_KEY = "ChannelsSharedPrefs"
        /**
         * Key under which the whole ChannelsResponse is stored as one JSON string.
         */
        private const val CACHED_CHANNEL_RESPONSE = "CACHED_CHANNEL_RESPONSE"
        private const val ARE_ALL_CHANNELS_NOTIFICATION_MUTED = "ARE_ALL_CHANNELS_NOTIFICATION_MUTED"
        private const val ARE_ALL_CHANNELS_SPEAKER_MUTED = "ARE_ALL_CHANNELS_SPEAKER_MUTED"
        private const val clientID = "mobile"
        /**
         * Process-wide value overwritten with the prefix from each successful registration in
         * start().
         */
        var SYNCH_URL_PREFIX: String = ""
    }

    /**
     * Opened on the application context so this singleton holds no reference to an Activity.
     * shutdown() clears this whole file.
     */
    private val sharedPreferences = context.applicationContext.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE)

    /**
     * Level NONE means the interceptor is attached but logs no request or response data.
     */
    private val loggingInterceptor = HttpLoggingInterceptor().also { it.level = HttpLoggingInterceptor.Level.NONE }
    private val okHttpClient = OkHttpClient.Builder().addInterceptor(loggingInterceptor).build()

    /**
     * Shared by every talk path. The two-argument talk() overloads use it to ignore a repeated
     * start or a repeated stop.
     */
    private val isTalking = AtomicBoolean(false)

    override suspend fun setChannelNotificationsMuted(
        channel: Channel,
        muteNotifications: Boolean
    ): Resource<Boolean> {
        // Mutates the caller's object, then persists it. If the channel is not in the cache, the
        // change lives only in memory.
        channel.isMuteNotifications = muteNotifications
        updateCachedPersistent(channel)
        return Resource.success(muteNotifications)
    }

    override suspend fun setChannelsNotificationsMuted(muteChannelsNotifications: Boolean): Resource<Boolean> {
        // The global flag is written first. Then every channel currently in the cache gets the
        // same value, while channels not yet cached are not touched.
        sharedPreferences.edit().putBoolean(ARE_ALL_CHANNELS_NOTIFICATION_MUTED,
            muteChannelsNotifications).apply()
        val cachedChannels = retrieveCachedChannels()
        cachedChannels.channels.forEach { channel ->
            channel.isMuteNotifications = muteChannelsNotifications
        }
        saveCachedChannels(cachedChannels)
        return Resource.success(muteChannelsNotifications)
    }

    override suspend fun setChannelSpeakerMuted(channel: Channel, muteSpeaker: Boolean): Resource<Boolean> {
        // The SDK is asked first. The channel and cache are updated only when the SDK reports that
        // the mute was applied.
        val sdk = PelbeRenSdk.getInstance(context)
        if (sdk != null) {
            val muted = sdk.contactsService.setMute(channel.externalId, muteSpeaker)
            return if (muted) {
                channel.isMuteSpeaker = muteSpeaker
                updateCachedPersistent(channel)
                Resource.success(muteSpeaker)
            } else {
                // The SDK rejected the change, so the channel keeps its previous isMuteSpeaker
                // value and the cache is not written.
                Resource.error("Failed to mute", false)
            }
        }
        return Resource.error("Failed to get sdk instance", false)
    }

    override suspend fun setChannelsSpeakerMuted(muteChannelsSpeaker: Boolean): Resource<Boolean> {
        val sdk = PelbeRenSdk.getInstance(context)
        if (sdk != null) {
            val cachedChannels = retrieveCachedChannels()
            // The mapping just yields each externalId, so channels without one are passed to
            // setMuteAll as null entries.
            sdk.contactsService.setMuteAll(cachedChannels.channels.map { if (it.externalId != null) it.externalId!! else null }, muteChannelsSpeaker)
            cachedChannels.channels.forEach { channel ->
                channel.isMuteSpeaker = muteChannelsSpeaker
            }
            saveCachedChannels(cachedChannels)
            // The global speaker flag is stored only on the success path. With no SDK instance,
            // neither the cache nor the flag changes.
            sharedPreferences.edit().putBoolean(ARE_ALL_CHANNELS_SPEAKER_MUTED, muteChannelsSpeaker).apply()
            return Resource.success(muteChannelsSpeaker)
        }
        return Resource.error("Failed to get sdk instance", false)
    }

    override fun areChannelsNotificationsMuted(channels: List<Channel>): Boolean {
        // Uses all(), so an empty list counts as muted. The speaker variant below behaves the same
        // way.
        return channels.all { it.isMuteNotifications }
    }

    override fun areChannelsSpeakerMuted(channels: List<Channel>): Boolean {
        return channels.all { it.isMuteSpeaker }
    }

    override fun getUserExternalId(): String {
        return externalUserId
    }

    override suspend fun setChannelPinned(channel: Channel): Resource<Boolean> {
        val sdk = PelbeRenSdk.getInstance(context)
        if (sdk != null) {
            // Asks the SDK to flip the current pin state. The local flag is toggled only when the
            // SDK confirms. The result is still a success whose data tells whether the pin
            // changed, and the pin state is not written to the cache.
            val pinned = sdk.contactsService.setPinned(channel.externalId, !channel.isPinned)
            if (pinned) {
                channel.isPinned = !channel.isPinned
            }
            return Resource.success(pinned)
        }
        return Resource.error("Failed to get sdk instance", false)
    }

    override fun setUnreadMessagesCount(externalId: String) {
        // Despite the name, this resets the conversation's unread count to zero. Resolving the id
        // may create a new conversation if none exists.
        val sdk = PelbeRenSdk.getInstance(context)
        if (sdk != null) {
            val chatConversationId = getChatConversationId(sdk, externalId)
            if (chatConversationId != null) {
                val conversation = sdk.chatService.findConversationByIdIgnoreCase(chatConversationId)
                conversation.unreadMessages = 0
            }
        }
    }

    private fun retrieveCachedChannels(markDeleted: Boolean? = false): ChannelsResponse {
        // A missing key yields an empty response with a mutable list, so callers can add to it and
        // save it.
        var channelsResponse = sharedPreferences.getString(CACHED_CHANNEL_RESPONSE, null)
            ?.let { json.fromJson(it, ChannelsResponse::class.java) }
        if (channelsResponse == null) {
            channelsResponse = ChannelsResponse(ArrayList())
        }
        // Used only by getChannels(). Every cached entry starts flagged, and the merge unflags the
        // ones the server still returns.
        if (markDeleted == true) {
            channelsResponse.channels.forEach {
                it.markForDeleted = true
            }
        }
        return channelsResponse
    }

    private fun saveCachedChannels(channelsResponse: ChannelsResponse) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // the next retrieveCachedChannels() in this process sees the new JSON.
        sharedPreferences
            .edit()
            .putString(CACHED_CHANNEL_RESPONSE, json.toJson(channelsResponse))
            .apply()
    }

    /** Replaces the cached copy of [channel] (matched by external id), if one is cached. */
    private fun updateCachedPersistent(channel: Channel) {
        val cachedChannels = retrieveCachedChannels()
        val cachedChannel = cachedChannels.channels.firstOrNull { it.externalId == channel.externalId }
        if (cachedChannel != null) {
            // Replacing by remove then add moves the channel to the end of the cached list.
            cachedChannels.channels.remove(cachedChannel)
            cachedChannels.channels.add(channel)
            saveCachedChannels(cachedChannels)
        }
    }

    override fun setCallback(callback: ChannelsRepo.Callback) {
        this.callback = callback
    }

    /**
     * Falls back to Unknown when no SDK instance exists.
     */
    override fun getConnectivity(): Connectivity =
        PelbeRenSdk.getInstance(context)?.connectivity ?: Connectivity.Unknown;

    override suspend fun init() {
        // Copies the incoming PTT tone from assets to the cache dir so it can be passed as a Uri
        // to notifications.
        soundUri = AssetFileCopier.copyAssetToCache(context,
            PttBeepSounds.ringtonePath(PttBeepSounds.ToneType.INCOMING))
    }

    override suspend fun start(viewModelScope: CoroutineScope): ChannelStatus {
        val isAllreadyLoggedIn = isLoginSuccess

        // An already logged-in repo returns a default ChannelStatus without registering again.
        if (isAllreadyLoggedIn) return ChannelStatus()

        // Registration runs first. Its response carries the URL prefix, user id, token endpoint,
        // credentials and the SDK settings model used by login().
        val response = executeApiCall(RegistrationResponse()) { channelsApi.register() }
        if (response.status != Resource.Status.SUCCESS) {
            return ChannelStatus(channelState = ChannelState.RegistrationError, reason = response.message ?: "Unknown: error")
        }

        // Safe to dereference here only because the status check above guarantees a successful
        // response.
        SYNCH_URL_PREFIX = response.data!!.prefix
        externalUserId = response.data!!.externalUserId

        var channelStatus: ChannelStatus
        // Suspends until the SDK's authenticateUser() result is delivered through the continuation
        // in login().
        val loginResult = login(viewModelScope, response.data!!)

        // Only LoginSuccess marks the repo as logged in. Every other state becomes LoginError,
        // with the SDK's reason name as the message.
        if (loginResult.loginState == LoginState.LoginSuccess) {
            isLoginSuccess = true
            channelStatus =
                ChannelStatus(ChannelState.LoginSuccess, loginState = loginResult.loginState)
        } else {
            isLoginSuccess = false
            channelStatus =
                ChannelStatus(ChannelState.LoginError, reason = loginResult.loginReason.name, loginState = loginResult.loginState)
        }

        return channelStatus
    }

    override suspend fun stop(): Boolean {
        // Logs out and clears the callback and selection, and always reports true.
        logOutOfPelbeRenSdk()
        return true
    }

    override suspend fun getChannels(): Resource<List<Channel>> {
        // On failure the cache is left untouched and an error carrying an empty list is returned.
        val response = executeApiCall(ChannelsResponse()) { channelsApi.getChannels() }
        if (response.status != Resource.Status.SUCCESS) {
            return Resource.error("getChannels", emptyList())
        }
        val result = Resource.success(response.data!!.channels)

        // Pinned ids and PTT-muted ids come from the SDK and override whatever the server sent for
        // each channel.
        val pinnedChannels = PelbeRenSdk.getInstance(context).contactsService.pinnedIds
        val mutedSpeaker = PelbeRenSdk.getInstance(context).contactsService.mutePttIds

        // Applied on every successful fetch, and it changes an SDK-wide setting.
        PelbeRenSdk.getInstance(context).settingsProvider.getSettingsModel().setKeepBluetoothConnectedAfterIdlePeriod(
            true)

        // Merge example: with cache {A, B} and server {B, C}, all cached entries are flagged, then
        // B is unflagged, C is appended, and A stays flagged and is removed below.
        val cachedChannels = retrieveCachedChannels(markDeleted = true)

        val sdk = PelbeRenSdk.getInstance(context)
        // For a channel already cached, the cached entry keeps its old fields and only its
        // deletion flag changes. A new channel is stored as the very object returned to the
        // caller.
        result.data!!.forEach { item ->
            if (cachedChannels.channels.any { it.externalId == item.externalId }) {
                val cachedChannel = cachedChannels.channels.firstOrNull { it.externalId == item.externalId }
                cachedChannel?.markForDeleted = false
            } else {
                cachedChannels.channels.add(item)
            }
            if (item.externalId != null) {
                // The last message is replaced only when one is found, so a server-provided
                // lastMessage survives when the chat has none.
                val lastMessageByQuery = getLastMessageByQuery(item, sdk)
                if (lastMessageByQuery != null) {
                    item.lastMessage = lastMessageByQuery
                }
                val chatConversationId = getChatConversationId(sdk, item.externalId!!)
                // Resolving the conversation id may create an empty conversation. A null id gives
                // 0.
                item.unreadMessagesCount = chatConversationId?.let { sdk.chatService.findConversationByIdIgnoreCase(it).unreadMessages } ?: 0L
            }
            item.isPinned = pinnedChannels.any {
                it == item.externalId
            }
            item.isMuteSpeaker = mutedSpeaker.any {
                it == item.externalId
            }
            // Notification mute is the only flag taken from the cache, so it survives refreshes.
            // For a newly added channel the lookup finds the item itself, which keeps its own
            // value.
            item.isMuteNotifications = cachedChannels.channels.firstOrNull { it.externalId == item.externalId }?.isMuteNotifications ?: false
        }
        // Drops cached channels the server no longer returns before the merged list is saved.
        cachedChannels.channels.removeIf { it.markForDeleted }

        saveCachedChannels(cachedChannels)

        // Pinned channels come first, then newer last messages. A null date compares lowest, so
        // channels without a last message sort to the end of each group.
        result.data!!.sortWith(
            compareByDescending<Channel> { it.isPinned }
                .thenByDescending { it.lastMessage?.date }
        )
        // When the mute-all flag is set, each returned channel is marked speaker-muted.
        // setChannelsSpeakerMuted(true) runs once per channel, which also rewrites the cache and
        // the global speaker flag.
        if (sharedPreferences.getBoolean(SHARED_PREFS_IS_MUTE_ALL_KEY, false)) {
            result.data!!.forEach {
                it.isMuteSpeaker = true
                setChannelsSpeakerMuted(true)
            }
        }
        return result
    }

    /**
     * Fetches a page of up to 30 messages from offset 0 and returns its first element in the order
     * fetchMessages() gives. Returns null for a blank id or when no conversation is found.
     */
    private fun getLastMessageByQuery(channel: Channel, sdk: PelbeRenSdk): ChatMessage? {
        if (channel.externalId.isNullOrEmpty()) return null
        val messageId = sdk.chatService.findMessageId(channel.externalId)
        return if (messageId.isNullOrEmpty()) null else {
            val chatConversationResult = sdk.chatService.fetchMessages(messageId, 0, 30)
            chatConversationResult?.chatMessages?.firstOrNull()
        }
    }

    private fun getLastMessage(synchContactId: String, sdk: PelbeRenSdk): ChatMessage? {
        // The conversation id is resolved through a fresh getInstance() call, while the
        // conversation itself is read through the sdk argument.
        val sdkInstance = PelbeRenSdk.getInstance(context)
        val conversationId = getChatConversationId(sdkInstance, synchContactId)
        return conversationId?.let { sdk.chatService.findConversationByIdIgnoreCase(it).lastMessage }
    }

    /**
     * Lowercases the id, then finds the existing conversation or creates one. The result is null
     * only if creation also yields nothing.
     */
    private fun getChatConversationId(sdk: PelbeRenSdk, asString: String): String? {
        var findMessageId = sdk.chatService?.findMessageId(asString.lowercase())
        if (findMessageId.isNullOrEmpty()) {
            val startNewConversationId =
                startNewChatConversation(asString.lowercase(Locale.getDefault()), sdk)
            findMessageId = startNewConversationId
        }
        return findMessageId
    }

    private fun showIncomingChatNotification(item: Channel, chatMessage: ChatMessage) {
        // Messages sent by the current user never produce a notification.
        if (chatMessage.fromId == getUserExternalId()) return
        // A message whose attachment has a playback URL is announced as voice, otherwise as text.
        if (chatMessage?.message != null) {
            notificationsWrapper
                .notifyChannelMessage(item,
                    chatMessage.message,
                    if (chatMessage.chatAttachment?.playbackUrl != null) NotificationsWrapper.VLMessageKind.VOICE else NotificationsWrapper.VLMessageKind.TEXT,
                    soundUri)
        }
    }

    override fun onIncomingChatMessages(incomingChatMessagesEvent: IncomingChatMessagesEvent) {
        // An event with a null or empty message list does nothing.
        if (incomingChatMessagesEvent.chatMessages == null || incomingChatMessagesEvent.chatMessages.isEmpty()) {
            return
        }
        // Only channels in the cache are matched. A message from an uncached channel is neither
        // forwarded nor notified.
        val channels = retrieveCachedChannels().channels
        incomingChatMessagesEvent.chatMessages.forEach { chatMessage ->
            channels.firstOrNull {
                // The match is on the conversation's participant id. The callback then gets the
                // whole event once per matching message, so three matching messages forward the
                // same event three times.
                it.externalId == chatMessage.chatConversation.participantId
            }?.let {
                callback?.onIncomingChat(incomingChatMessagesEvent)
                if (!it.isMuteNotifications) {
                    showIncomingChatNotification(it, chatMessage)
                }
            }
        }
    }

    override fun onAutomaticallyLogoutEvent(event: AutoLogoutEvent) {
    }

    override fun onEmergencyEvent(isEmergency: Boolean) {
    }

    override fun onUserSettingsSyncEvent(event: SettingsSyncHolder) {
    }

    override fun onSettingsSyncFinishedEvent(event: SettingsRefreshedEvent) {
    }

    override fun onOrganizationProfileLoad(organizationProfile: OrganizationProfile) {
    }

    override fun onChatMessagesLoadedFromServer(event: ChatMessagesLoadedEvent) {
    }

    override fun onLocationChanged(event: LocationHolder) {

    }

    override fun onDeviceLocationModeChanged(event: LocationSettingEvent) {

    }

    override fun onNewApplicationVersion(event: VersionStatusHolder) {
    }

    override fun onPowerDisconnected() {
    }

    override fun onBatteryLevelChanged(event: BatteryLevelEvent) {
    }

    override fun onBluetoothConnectivityChanged(event: DeviceConnectionEvent) {
    }

    override fun onCellularCallStateChanged(event: CallStateEvent) {

    }

    override fun onHeadsetConnectivityChanged(event: HeadsetPlugEvent) {
    }

    override fun onGroupMembersPresenceChange(event: GroupPresenceList) {
    }

    override fun onContactsDetailsUpdate(event: IdSet) {
    }

    override fun onGroupExpirationTimeEvent(event: GroupHolder) {
    }

    override fun onGroupExpirationEvent(event: GroupCount) {
    }

    override fun onInCommunicationEvent(inCommunicationEvent: InCommunicationEvent) {
    }

    override fun onContactPttStateChanged(event: ContactPttStateEvent) {

    }

    override fun onContactPresenceChanged(event: PresenceSnapshot) {
    }

    override fun onMyUserPresenceChange(presenceChange: PresenceChange) {

    }

    override fun onMyUserPresenceChange(presence: Presence) {

    }

    override fun onChatStateChangeEvent(event: ChatStateChangeEvent) {

    }

    override fun onInteractFormEvent(event: InteractFormEvent) {
    }

    override fun onInteractAlertDialogDataEvent(event: InteractAlertDialogDataEvent) {

    }

    override fun onSensorUpdated(event: SensorUpdatedEvent) {

    }

    override fun onSensorAdded(event: SensorAddedEvent) {

    }

    override fun onSensorDeleted(event: SensorDeletedEvent) {

    }

    override fun screenStateChangeEvent(event: FlagHolder) {
    }

    override fun onOpenContactEvent(event: OpenContactEvent) {
    }

    override fun onOpenMapEvent(event: OpenMapEvent) {

    }

    override fun onSD7SettingsEvent(event: SD7SettingsEvent) {

    }

    override fun onContactsChanged(event: ContactBatch) {
    }

    override fun onUsersPelbeRenPresencesChanged(event: PresenceUpdateEvent) {
    }

    override fun onUsersLocationsChanged(event: LocationsEvent) {

    }

    override fun onHomeCallLogsChanged(event: HomeCallLogsChangedEvent) {
    }

    override fun onCallLogsChanged(event: CallLogsChangedEvent) {
    }

    /**
     * Forwarded to the callback. Nothing is forwarded after logOutOfPelbeRenSdk() clears it.
     */
    override fun onContactsAdded(event: ContactLists) {
        // The same forwarding applies to removals below.
        callback?.onContactsAdded(event)
    }

    override fun onContactsRemoved(event: ContactRoster) {
        callback?.onContactsRemoved(event)
    }

    override fun onExternalPttEvent(event: PttEvent) {
    }

    override fun onReceiptReceived(event: ReceiptReceivedEvent) {
    }

    override fun onPttLimitedSoonEvent(event: PttLimitedSoonEvent) {
    }

    override fun onActivePttChanged(activePttChangedEvent: ActivePttChangedEvent) {
    }

    override fun onStreamStatistics(event: RtcpStatsEvent) {
    }

    override fun onConnectionStateEvent(event: ConnectionStateEvent) {
    }

    override fun onChatConversationsChanged(event: ChatConversationsChangedEvent) {
    }

    override fun onXmppAttachedFileStatusChanged(event: XmppAttachedFileStatusEvent) {
    }

    override fun getSosIncidentId(): String? {
        return sosIncidentId
    }

    override fun onConnectivityChanged(connectivity: Connectivity) {

    }

    override fun OnConnectionDeactivatedFromServerEvent(event: ConnectionDeactivatedEvent) {
    }

    override fun onAccountLoaded(event: AccountHolder) {

    }

    override fun onChatMessageStateChanged(event: ChatMessageStateChangedEvent) {
    }

    override fun onVideoOrientationEvent(event: OrientationEvent) {
    }

    override fun setChannel(channel: Channel) {
        this.channel = channel
    }

    override fun onEmergencyCallStateChange(event: EmergencyCallStateEvent) {
    }

    override fun onExternalChannelChangedEvent(event: ExternalChannelChangedEvent) {
    }

    override fun onAudioSourceChanged(audioSource: AudioSource) {

    }

    override fun onContactTransmissionChanged(contactTransmissionChangeEvent: ContactTransmissionChangedEvent) {
        // Every contact transmission change is forwarded to the callback as an incoming PTT event.
        callback?.onIncomingPtt(contactTransmissionChangeEvent)
    }

    override fun onOAuthLoginResults(loginResult: LoginResult) {
    }

    override fun getChannel(): Channel? {
        return channel
    }

    override suspend fun getChannelDetails(channelType: String, entityId: Long): Resource<ChannelDetails> {
        // On failure the result carries ChannelDetails.EMPTY as its data.
        return executeApiCall(ChannelDetails.EMPTY) {
            channelsApi.getChannelDetails(entityId = entityId, channelType = channelType)
        }
    }

    override fun setChatChannel(chatChannel: Channel?) {
        this.chatChannel = chatChannel
    }

    override fun getChatChannel(): Channel? {
        return chatChannel
    }

    override fun setSosIncidentId(sosIncidentId: String?) {
        this.sosIncidentId = sosIncidentId
    }

    override fun getDisplayName(userId: String): String? {
        // Looks up the SDK's cached users by id. Returns null when the id is not among them.
        val cachedContacts = PelbeRenSdk.getInstance(context).contactsService.users
        return cachedContacts.firstOrNull { it.id == userId }?.displayName
    }

    override suspend fun shutdown() {
        // Logs out first, then clears the preferences file, which removes the channel cache and
        // both mute-all flags.
        stop()
        sharedPreferences.edit().clear().apply()
        return
    }

    override suspend fun getIncidentChannelId(incidentId: Long): IncidentChannel? {
        val channelsApi = channelsApi
        // Calls the API directly, without executeApiCall. Retrofit's body() is null for a non-2xx
        // response, and network exceptions propagate to the caller.
        return channelsApi.getIncidentChannelId(incidentId = incidentId).body()
    }

    override fun talk(talk: Boolean): Boolean {
        // Priority order: a non-empty SOS incident id wins, then a chat channel, then the channel
        // set through setChannel().
        val sosIncidentId = getSosIncidentId()
        if (!sosIncidentId.isNullOrEmpty()) {
            return handleSosIncident(talk, sosIncidentId)
        }
        val chatChannel = getChatChannel()
        if (chatChannel != null) {
            return handleChatTalk(talk, chatChannel)
        } else {
            // With nothing selected this returns false. Otherwise it returns the requested value
            // whatever the SDK calls do, and unlike the two-argument overloads it does not check
            // isTalking first.
            return channel?.let {
                val sdk = PelbeRenSdk.getInstance(context)
                if (talk) {
                    val selectContact = it.externalId
                    isTalking.set(true)
                    sdk.voipService.setSelectedContact(selectContact, false, 0)
                    sdk.voipService?.startOpenPtt(selectContact, MediaType.Audio, false)
                } else {
                    isTalking.set(false)
                    sdk.voipService?.releaseAllSessions()
                }
                return talk
            } ?: false
        }
    }

    private fun handleChatTalk(talk: Boolean, chatChannel: Channel): Boolean {
        // Without an external id the incident channel is looked up first; talking is refused meanwhile.
        if (chatChannel.externalId.isNullOrEmpty()) {
            // A lookup already in flight refuses the talk request instead of starting another
            // lookup.
            if (fetchIncidentChannelJob?.isActive == true) {
                return false
            }
            // The lookup result is stored as a copy of the chat channel. A later talk() call, not
            // this one, uses it. If the lookup yields no external id, the copy still has none and
            // the next call starts another lookup.
            val job = GlobalScope.launch {
                val incidentChannel = getIncidentChannelId(chatChannel.entityId)
                setChatChannel(chatChannel.copy(externalId = incidentChannel?.externalId))
            }
            // Clearing the job on completion, including on failure or cancellation, lets the next
            // talk request retry.
            job.invokeOnCompletion {
                fetchIncidentChannelJob = null
            }
            fetchIncidentChannelJob = job
            return false
        }
        val sdk = PelbeRenSdk.getInstance(context)
        // Starting returns the SDK's startOpenPtt() result, and stopping returns the
        // releaseAllSessions() result. A null voip service gives false.
        return if (talk) {
            val selectContact = chatChannel.externalId
            isTalking.set(true)
            sdk.voipService.setSelectedContact(selectContact, false, 0)
            return sdk.voipService?.startOpenPtt(selectContact, MediaType.Audio, false) ?: false
        } else {
            isTalking.set(false)
            sdk.voipService?.releaseAllSessions() ?: false
        }
    }

    private fun handleSosIncident(talk: Boolean, sosIncidentId: String?): Boolean {
        // Same start and stop sequence as the chat path, but the SOS incident id is the PTT
        // target.
        val sdk = PelbeRenSdk.getInstance(context)
        return if (talk) {
            val selectContact = sosIncidentId
            isTalking.set(true)
            sdk.voipService.setSelectedContact(selectContact, false, 0)
            return sdk.voipService?.startOpenPtt(selectContact, MediaType.Audio, false) ?: false
        } else {
            isTalking.set(false)
            sdk.voipService?.releaseAllSessions() ?: false
        }
    }

    override fun talk(talk: Boolean, channelId: String): Boolean {
        // Drops repeated requests: with isTalking true, talk=true returns false without starting a
        // second PTT, and with isTalking false, talk=false returns false without releasing
        // sessions.
        if (isTalking.get() && talk || !isTalking.get() && !talk) return false
        val sdk = PelbeRenSdk.getInstance(context)
        if (talk) {
            val selectContact = channelId
            isTalking.set(true)
            sdk.voipService.setSelectedContact(selectContact, false, 0)
            sdk.voipService?.startOpenPtt(selectContact, MediaType.Audio, false)
        } else {
            isTalking.set(false)
            sdk.voipService?.releaseAllSessions()
        }
        return talk
    }

    override fun talk(talk: Boolean, channel: Channel): Boolean {
        // Same guard as the channel-id overload, with the channel's externalId as the target.
        if (isTalking.get() && talk || !isTalking.get() && !talk) return false
        val sdk = PelbeRenSdk.getInstance(context)
        if (talk) {
            val selectContact = channel.externalId
            isTalking.set(true)
            sdk.voipService.setSelectedContact(selectContact, false, 0)
            sdk.voipService?.startOpenPtt(selectContact, MediaType.Audio, false)
        } else {
            isTalking.set(false)
            sdk.voipService?.releaseAllSessions()
        }
        return talk
    }

    private suspend fun login(viewModelScope: CoroutineScope, registrationResponse: RegistrationResponse) =
        suspendCoroutine<LoginResult> { continuation ->
            try {
                viewModelScope.launch(Dispatchers.Main) {
                    val sdk = PelbeRenSdk.getInstance(context)
                    if (sdk != null) {
                        // Passing this instance as the listener is why the SDK callbacks above
                        // arrive in this class.
                        sdk.initialize(context, registrationResponse.getSettingsModel(), this@ChannelsRepoImpl)
                        val result = sdk.loginService?.apply {
                            setAuthHeader("")
                        }?.authenticateUser(
                            registrationResponse.tokenEndpointUri,
                            clientID,
                            registrationResponse.userName,
                            registrationResponse.userPassword
                        )
                        // A missing login service gives a null result, which is reported as Failed
                        // with EmptyResult. A missing SDK instance below is reported the same way.
                        continuation.resume(result ?: LoginResult(LoginState.Failed, LoginReason.EmptyResult))
                    } else {
                        continuation.resume(LoginResult(LoginState.Failed, LoginReason.EmptyResult))
                    }
                }
            } catch (e: RuntimeException) {
                // Reached only when launch() itself throws. The failure is reported as Failed with
                // EmptyResult instead of being rethrown.
                e.printStackTrace()
                continuation.resume(LoginResult(LoginState.Failed, LoginReason.EmptyResult))
            }
        }

    private fun startNewChatConversation(userExternalId: String?, sdk: PelbeRenSdk): String? {
        // Returns null when there is no chat service or no conversation is created.
        val conversation = sdk.chatService?.createConversation(userExternalId?.lowercase(Locale.getDefault()))
        return conversation?.stringId
    }

    override fun sendMessage(participantExternalId: String, message: String): ChatMessage? {
        val sdk = PelbeRenSdk.getInstance(context)
        // Finds or creates the conversation, then sends the text through createAttachmentMessage()
        // addressed to the participant. The SDK's message object is returned as is.
        val findMessageId = getChatConversationId(sdk, participantExternalId)
        return sdk.chatService.createAttachmentMessage(
            message,
            null,
            participantExternalId,
            findMessageId,
            null,
            false,
            false
        )
    }

    override suspend fun getChatMessages(synchContactId: String?): Resource<List<ChatMessage>> {
        val sdk = PelbeRenSdk.getInstance(context)
        // Finds or creates the conversation, asks the SDK to load 25 messages, reads the first
        // page of 25, and returns them oldest first by timestamp.
        var conversationId = sdk.chatService.findMessageId(synchContactId)
        if (conversationId.isNullOrEmpty())
            conversationId = sdk.chatService.createConversation(synchContactId)?.stringId
        sdk.chatService.loadConversationMessages(conversationId, 25)
        val chatConversationResult = sdk.chatService.fetchMessages(conversationId, 0, 25)
        return Resource.success(
            chatConversationResult.chatMessages.sortedBy { it.date.time }
        )
    }

    override fun getLastChatMessages(synchContactId: String): ChatMessage {
        val sdk = PelbeRenSdk.getInstance(context)
        var conversationId = sdk.chatService.findMessageId(synchContactId)
        if (conversationId.isNullOrEmpty())
            conversationId = sdk.chatService.createConversation(synchContactId)?.stringId
        sdk.chatService.loadConversationMessages(conversationId, 1)
        val chatConversationResult = sdk.chatService.fetchMessages(conversationId, 0, 1)
        // Loads and fetches a single message. last() throws NoSuchElementException when the
        // conversation has no messages.
        return chatConversationResult.chatMessages.sortedBy { it.date.time }.last()
    }

    override fun logOutOfPelbeRenSdk() {
        // Resets login and selection state and drops the callback before the SDK logout, so a
        // later start() registers and logs in again.
        isLoginSuccess = false
        isRegistered = false
        channel = null
        callback = null
        // Logs the SDK out with true as its flag.
        PelbeRenSdk.getInstance(context).logout(true)
    }

    override fun isLoginSuccess(): Boolean {
        return isLoginSuccess
    }

    private fun setSettingsModel(): SettingsModel {
        // Builds a fixed settings model: automatic login, DTMF PTT, TLS SIP transport, proxy and
        // registrar both enabled. The TLS port string is parsed to a Short for transportPort, so
        // it must fit that type's range.
        val proxyPort = "50061"
        val registerPort = "5060"
        val tlsPort = "5070"
        return SettingsModel().apply {
            loginType = LoginType.Auto
            pttType = PttType.DTMF
            sipTransportType = TransportType.TLS
            otpSettings.requestWbAuthUrl = "https://aws-auth.widebridgecloud.com"
            messagingUrl = "https://aws-xmpp.widebridgecloud.com:5222"
            wssUrl = "https://aws-wss.widebridgecloud.com"
            proxyDomain = "aws-proxy.widebridgecloud.com"
            registerDomain = "widebridgecloud.com"
            this.proxyPort = proxyPort
            this.registerPort = registerPort
            tlsPort.toShort().also { transportPort = it }
            setUseRegistrar(true)
            setUseProxy(true)
        }
    }
}
