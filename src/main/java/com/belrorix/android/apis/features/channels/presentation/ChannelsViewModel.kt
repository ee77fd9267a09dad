/*
 * Connects the channel screens to ChannelsRepo by caching the channel list, turning repo callbacks
 * into LiveData posts and running repo calls on Dispatchers.IO inside liveData builders.
 * getChannels fills the lateinit cache and restores the selection saved in SharedPreferences, and
 * most other methods then read or change that same cache. Methods that read channelsListCache
 * without an isInitialized check throw UninitializedPropertyAccessException if called before the
 * first getChannels has stored a list. The selected channel's entityId and the mute-all speaker
 * flag are kept in SharedPreferences so they survive app restarts.
 */
package com.belrorix.android.apis.features.channels.presentation

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.channels.model.Channel
import com.belrorix.android.apis.features.channels.model.ChannelDetails
import com.belrorix.android.apis.features.channels.repo.ChannelStatus
import com.belrorix.android.apis.features.channels.repo.ChannelsRepo
import com.belrorix.android.apis.features.channels.ui.channel.ChannelTabType
import com.belrorix.android.apis.features.reporter.model.ReporterAlert
import com.belrorix.android.apis.utils.resource.Resource
import com.pelberen.sdk.models.TransmissionType
import com.pelberen.sdk.models.chat.ChatMessage

import app.presence.ContactLists
import app.presence.ContactRoster

import chatevents.IncomingChatMessagesEvent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import voipevents.ContactTransmissionChangedEvent

class ChannelsViewModel(application: Application) : AndroidViewModel(application), KoinComponent, ChannelsRepo.Callback {

    companion object {
        //Store the selected channelEntityId between app runs
        private const val SELECTED_CHANNEL_ENTITY_ID_KEY = "SELECTED_CHANNEL_ENTITY_ID"

        //Store whether all channels' speakers are muted or not
        private const val PREF_KEY_IS_MUTE_ALL = "ChannelsSharedPrefsIsMuteAll"
    }

    /**
     * Resolved through Koin on first access, which happens in init, so a missing binding fails
     * when the ViewModel is constructed.
     */
    private val channelsRepo: ChannelsRepo by inject()

    //The current selected channel and the temporary one in case this one was picked to be talked with.
    private var chatChannel: Channel? = null

    // save list of channels in list to avoid querying again
    private lateinit var channelsListCache: ArrayList<Channel>

    /**
     * Holds the incident-channel lookup started by startTalk; while it is active, further
     * startTalk calls do not launch another lookup, and it is reset to null on completion.
     */
    private var fetchIncidentChannelJob: Job? = null

    /**
     * Posted by onIncomingPtt after the matching cached channel's isActive flag has already been
     * updated.
     */
    private val incomingPttTransmissionLiveData: MutableLiveData<Pair<Channel, ContactTransmissionChangedEvent>> =
        MutableLiveData()
    private val incomingChatTransmissionLiveData: MutableLiveData<Pair<Channel, ChatMessage>> =
        MutableLiveData()

    private val channelLoadStatusLiveData: MutableLiveData<Pair<Resource.Status, Int>> =
        MutableLiveData()

    /**
     * Carries the mute value the repo returned from a mute-all request, which may differ from the
     * value that was requested.
     */
    private val muteAllChannelsSpeakerLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private val muteAllChannelsNotificationsLiveData: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Recomputed from the whole cache after a single channel's speaker is toggled, so a mute-all
     * control can follow per-channel changes.
     */
    private val allChannelsMutedSpeakerLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private val allChannelsMutedNotificationsLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Posted by setSelectedChannel and setChatChannelForTalking; both use postValue, so they can
     * be called from IO coroutines.
     */
    private val selectedChannelLiveData: MutableLiveData<Channel> = MutableLiveData()


    /**
     * Only ever posted with true, so observers should treat each emission as a refresh signal
     * rather than read the value.
     */
    private val updateChannelsLiveData: MutableLiveData<Boolean> = MutableLiveData()
    // The selected tab
    private val currentTabTypeLiveData =
        MutableLiveData<ChannelTabType>().apply { value = ChannelTabType.Group }

    /**
     * Posted with true whenever the repo reports contacts added or removed.
     */
    private val onChannelChanged = MutableLiveData<Boolean>()

    private val channelErrorsLiveData: MutableLiveData<ReporterAlert> = MutableLiveData()

    private val chatScreenOnLiveData: MutableLiveData<Boolean> = MutableLiveData()

    private val channelMuteStatusChangedLiveData: MutableLiveData<Channel> = MutableLiveData()

    /**
     * Opened lazily in private mode, so the file is only touched the first time a selection or
     * mute flag is read or written.
     */
    private val sharedPrefs: SharedPreferences by lazy { application.getSharedPreferences("ChannelsSharedPrefs", Context.MODE_PRIVATE) }

    /**
     * Serializes getChannels calls so that two concurrent loads cannot fetch at the same time and
     * overwrite the cache or the selection in an interleaved order.
     */
    private val getChannelsMutex = Mutex()

    /**
     * Registering here means repo events can arrive before any channel list is cached, which is
     * why the incoming chat and PTT handlers check isInitialized first.
     */
    init {
        channelsRepo.setCallback(this)
    }

    /**
     * Requires the cache to be filled; the repo decides from the cached channels whether all of
     * their notifications are muted.
     */
    fun areAllChannelsNotificationsMuted(): Boolean {
        return channelsRepo.areChannelsNotificationsMuted(channelsListCache)
    }

    fun areAllChannelsSpeakerMuted(): Boolean {
        return channelsRepo.areChannelsSpeakerMuted(channelsListCache)
    }

    fun getAllChannelsMutedNotificationsLiveData(): MutableLiveData<Boolean> {
        return allChannelsMutedNotificationsLiveData
    }

    fun getAllChannelsMutedSpeakerLiveData(): MutableLiveData<Boolean> {
        return allChannelsMutedSpeakerLiveData
    }

    /**
     * Returns null until the first load has cached a list, and returns the first match if several
     * channels share the externalId.
     */
    fun getChannel(externalId: String): Channel?{
        if (!::channelsListCache.isInitialized) return null
        return channelsListCache.find { it.externalId == externalId }
    }

    fun getChannelByEntityId(entityId: Long): Channel? {
        if (!::channelsListCache.isInitialized) return null
        return channelsListCache.find { it.entityId == entityId }
    }

    /**
     * Emits exactly one value: details are fetched first, and chat messages are requested only
     * when the details succeed, using the externalId from those details.
     */
    fun getChannelDetailsAndChatMessages(
        channelType: String,
        entityId: Long,
        synchContactId: String
    ): LiveData<Resource<Pair<ChannelDetails, List<ChatMessage>>>> = liveData(
        viewModelScope.coroutineContext + Dispatchers.IO,
        timeoutInMs = 0,
    ) {
        val channelDetailsResource =
            channelsRepo.getChannelDetails(channelType, entityId)

        // If the details fail, no message fetch happens, and the error carries
        // ChannelDetails.EMPTY with an empty message list as placeholder data.
        if (channelDetailsResource.status != Resource.Status.SUCCESS) {
            emit(
                Resource.error(
                    channelDetailsResource.message,
                    Pair(ChannelDetails.EMPTY, emptyList())
                )
            )
        } else {
            val chatMessagesResource = channelsRepo.getChatMessages(
                channelDetailsResource.data.externalId
            )
            if (chatMessagesResource.status == Resource.Status.SUCCESS) {
                emit(
                    Resource.success(
                        Pair(
                            channelDetailsResource.data,
                            chatMessagesResource.data
                        )
                    )
                )
            } else {
                // A message failure still returns the loaded details, so the caller can show the
                // channel with an empty history.
                emit(
                    Resource.error(
                        chatMessagesResource.message,
                        Pair(channelDetailsResource.data, emptyList())
                    )
                )
            }
        }
    }

    fun getChannelErrorsLiveData(): MutableLiveData<ReporterAlert> {
        return channelErrorsLiveData
    }

    fun getChannelLoadStatusLiveData(): MutableLiveData<Pair<Resource.Status, Int>> {
        return channelLoadStatusLiveData
    }

    fun getChannelMuteStatusChangedLiveData(): MutableLiveData<Channel> {
        return channelMuteStatusChangedLiveData
    }

    /**
     * With timeoutInMs = 0, the builder block is cancelled as soon as the LiveData has no active
     * observers and runs again if it becomes active before completing.
     */
    fun getChannels(tabType: ChannelTabType, forceRefresh: Boolean = false): LiveData<Resource<List<Channel>>> {
        return liveData(
            viewModelScope.coroutineContext + Dispatchers.IO,
            timeoutInMs = 0,
        ) {
            getChannelsMutex.withLock {
                // Without a successful login, nothing is fetched or cached and the selection is
                // left unchanged; the error carries an empty list.
                if (!channelsRepo.isLoginSuccess()) {
                    emit(Resource.errorRes(R.string.error, emptyList()))
                    return@liveData
                }
                var channelsResource: Resource<List<Channel>>? = null
                // Fetch again, up to three times in all, while none of the channels has a last message
                if (!::channelsListCache.isInitialized || forceRefresh) {
                    // Example: if the first fetch succeeds but every channel has a null
                    // lastMessage, a second fetch follows; if that also fails the check, the third
                    // result is cached whatever its status.
                    channelsResource = channelsRepo.getChannels()
                    if (channelsResource.status == Resource.Status.SUCCESS && checkIfChannelsHaveLastMessage(channelsResource.data)) {
                        channelsListCache = ArrayList(channelsResource.data)
                    } else {
                        channelsResource = channelsRepo.getChannels()
                        if (channelsResource.status == Resource.Status.SUCCESS && checkIfChannelsHaveLastMessage(channelsResource.data)) {
                            channelsListCache = ArrayList(channelsResource.data)
                        } else {
                            channelsResource = channelsRepo.getChannels()
                            channelsListCache = ArrayList(channelsResource.data)
                        }
                    }
                }

                // A null resource means the cache was reused without fetching, so that path always
                // emits success; a failed third attempt is emitted as returned.
                if (channelsResource != null && channelsResource.status != Resource.Status.SUCCESS) {
                    emit(channelsResource)
                } else {
                    // A tab whose channelType is null shows every cached channel; other tabs keep
                    // only channels whose type value matches the tab's.
                    val resourceSuccess = Resource.success(channelsListCache.filter {
                        tabType.channelType == null || it.theChannelType.value == tabType.channelType!!.value
                    })
                    emit(resourceSuccess)
                }
                // Runs after the emit and still inside the lock. The saved entityId defaults to -1
                // when nothing is stored; if it matches no cached channel, the first channel is
                // selected, and an empty cache leaves the selection untouched.
                val selectedChannelEntityId = getSelectedChannelEntityIdFromPrefs()
                channelsListCache.find {
                    it.entityId == selectedChannelEntityId
                }?.let {
                    setSelectedChannel(it)
                } ?: run {
                    val firstChannel = channelsListCache.firstOrNull()
                    if (firstChannel != null) {
                        setSelectedChannel(firstChannel)
                    }
                }
            }
        }
    }

    fun getChatChannel(): Channel? {
        return chatChannel
    }

    fun getChatScreenOnLiveData(): MutableLiveData<Boolean> {
        return chatScreenOnLiveData
    }

    fun getCurrentTabTypeLiveData(): MutableLiveData<ChannelTabType> {
        return currentTabTypeLiveData
    }

    fun getDisplayName(externalId: String): String? {
        return channelsRepo.getDisplayName(externalId)
    }

    fun getExternalUserId(): String {
        return channelsRepo.getUserExternalId()
    }

    fun getIncomingChatTransmissionLiveData(): MutableLiveData<Pair<Channel, ChatMessage>> {
        return incomingChatTransmissionLiveData
    }

    fun getIncomingPttTransmissionLiveData(): MutableLiveData<Pair<Channel, ContactTransmissionChangedEvent>> {
        return incomingPttTransmissionLiveData
    }

    /**
     * A null result from the repo becomes an error holding an empty ChatMessage, so observers
     * always receive non-null data.
     */
    fun getLastMessage(externalId: String): LiveData<Resource<ChatMessage>> {
        return liveData(
            viewModelScope.coroutineContext + Dispatchers.IO,
            timeoutInMs = 0,
        ) {
            val lastMessage = channelsRepo.getLastChatMessages(externalId)
            val resource = lastMessage?.let { Resource.success(it) }
                ?: Resource.errorRes(R.string.chat_message_retrieve_failed, ChatMessage())

            emit(resource)
        }
    }

    fun getMuteAllChannelsNotificationsLiveData(): MutableLiveData<Boolean> {
        return muteAllChannelsNotificationsLiveData
    }

    fun getMuteAllChannelsSpeakerLiveData(): MutableLiveData<Boolean> {
        return muteAllChannelsSpeakerLiveData
    }

    fun getOnChannelChanged(): MutableLiveData<Boolean> {
        return onChannelChanged
    }

    fun getSelectedChannelLiveData(): MutableLiveData<Channel> {
        return selectedChannelLiveData
    }

    fun getUpdateChannelsLiveData(): MutableLiveData<Boolean> {
        return updateChannelsLiveData
    }

    override fun onChannelActive(channelId: String) {}

    /**
     * postValue can be called from any thread, and several posts before the main thread runs are
     * delivered to observers as one value.
     */
    override fun onChannelsChanged() {
        updateChannelsLiveData.postValue(true)
    }

    override fun onContactsAdded(contactLists: ContactLists?) {
        onChannelChanged.postValue(true)
    }

    override fun onContactsRemoved(contactRoster: ContactRoster?) {
        onChannelChanged.postValue(true)
    }

    /**
     * Each message is matched to a cached channel by comparing its conversation participantId with
     * the channel externalId, and messages with no matching channel are dropped. Because postValue
     * coalesces, observers may see only the last message of a burst.
     */
    override fun onIncomingChat(incomingChatMessagesEvent: IncomingChatMessagesEvent) {
        //If incoming chat, find the channel and update UI about the new message.
        if (!::channelsListCache.isInitialized) return
        val messages = incomingChatMessagesEvent.chatMessages
        messages.forEach { message ->
            val channel =
                channelsListCache.find { channel -> message.chatConversation.participantId == channel.externalId }
            channel?.let {
                incomingChatTransmissionLiveData.postValue(Pair(it, message))
            }
        }
    }

    /**
     * Mutates the cached channel in place: isActive becomes true only for an Audio transmission
     * and false for any other type.
     */
    override fun onIncomingPtt(contactTransmissionChangeEvent: ContactTransmissionChangedEvent) {
        //Callback for PTT - if incoming, update the channel and UI
        if (!::channelsListCache.isInitialized) return
        val channel = channelsListCache.find { channel ->
            channel.externalId == contactTransmissionChangeEvent.contactId
        }
        channel?.let {
            it.isActive = contactTransmissionChangeEvent.transmissionType == TransmissionType.Audio
            incomingPttTransmissionLiveData.postValue(Pair(it, contactTransmissionChangeEvent))
        }
    }

    /**
     * Passes only the externalId; the repo's setUnreadMessagesCount is called without an explicit
     * count.
     */
    fun resetUnreadMessages(externalId: String) {
        channelsRepo.setUnreadMessagesCount(externalId)
    }

    fun sendMessage(
        channelDetails: ChannelDetails, message: String
    ): LiveData<Resource<ChatMessage>> {
        return liveData(
            viewModelScope.coroutineContext + Dispatchers.IO,
            timeoutInMs = 0,
        ) {
            // A null result from the repo becomes an error holding an empty ChatMessage.
            val chatMessage = channelsRepo.sendMessage(channelDetails.externalId, message)
            val resource = chatMessage?.let { Resource.success(it) }
                ?: Resource.errorRes(R.string.chat_message_send_failed, ChatMessage())

            emit(resource)
        }
    }

    /**
     * Every cached channel takes the mute value the repo returned rather than the requested one,
     * so a refused request leaves the cache in agreement with the repo. Requires the cache to be
     * filled.
     */
    fun setAllChannelsNotificationMuted(muteAllChannelNotifications: Boolean): LiveData<Resource<Boolean>> = liveData(
        viewModelScope.coroutineContext + Dispatchers.IO,
        0,
    ) {
        channelsRepo.setChannelsNotificationsMuted(muteAllChannelNotifications)
            .also { resource ->
                channelsListCache.forEach { it.isMuteNotifications = resource.data }
                muteAllChannelsNotificationsLiveData.postValue(resource.data)
                emit(resource)
            }
    }

    fun setAllChannelsSpeakerMuted(muteAllChannelSpeaker: Boolean): LiveData<Resource<Boolean>> = liveData(
        viewModelScope.coroutineContext + Dispatchers.IO,
        0,
    ) {
        // Unlike the notifications variant, this one also stores the returned flag under
        // PREF_KEY_IS_MUTE_ALL.
        channelsRepo.setChannelsSpeakerMuted(muteAllChannelSpeaker)
            .also { resource ->
                channelsListCache.forEach { it.isMuteSpeaker = resource.data }
                muteAllChannelsSpeakerLiveData.postValue(resource.data)
                sharedPrefs.edit().putBoolean(PREF_KEY_IS_MUTE_ALL, resource.data).apply()
                emit(resource)
            }
    }

    /**
     * Changes only the local field, while setChatChannelForTalking also passes the channel to the
     * repo.
     */
    fun setChatChannel(chatChannel: Channel?) {
        this.chatChannel = chatChannel
    }

    /**
     * Passing null restores the channel selected in preferences as the visible selection; if that
     * entityId is not cached, nothing is posted.
     */
    fun setChatChannelForTalking(channel: Channel?) {
        chatChannel = channel
        channelsRepo.setChatChannel(channel)

        if (chatChannel == null) {
            val selectedChannelIdFromPrefs = getSelectedChannelEntityIdFromPrefs()
            val selectedChannel =
                channelsListCache.find { it.entityId == selectedChannelIdFromPrefs }
            if (selectedChannel != null) selectedChannelLiveData.postValue(selectedChannel)
        } else selectedChannelLiveData.postValue(chatChannel)
    }

    /**
     * Clears isSelected on every cached channel first, so at most one cached channel stays
     * flagged, then informs the repo and persists the entityId before posting.
     */
    fun setSelectedChannel(channel: Channel) {

        channelsListCache.forEach { it.isSelected = false }

        channel.isSelected = true
        channelsRepo.setChannel(channel)

        saveSelectedChannelEntityIdToPrefs(channel.entityId)
        selectedChannelLiveData.postValue(channel)
    }

    fun start(): LiveData<ChannelStatus> {
        return liveData(
            viewModelScope.coroutineContext + Dispatchers.IO,
            timeoutInMs = 0,
        ) {
            // The repo receives viewModelScope, so any work it launches in that scope is cancelled
            // when the ViewModel is cleared.
            val startStatus = channelsRepo.start(viewModelScope)
            emit(startStatus)
        }
    }

    fun startTalk() {
        // A chat channel takes precedence over the selected channel; talking does nothing if
        // neither exists.
        val channel = chatChannel ?: channelsListCache.firstOrNull { it.isSelected }

        if (channel != null) {
            // A null or empty externalId starts an incident-channel lookup, but talk(true) below
            // is called at once with the unchanged channel without waiting for it.
            if (channel.externalId == null || channel.externalId?.isEmpty() == true) {
                if(fetchIncidentChannelJob?.isActive != true){
                    fetchIncidentChannelJob = viewModelScope.launch {
                        val incidentChannel = channelsRepo.getIncidentChannelId(channel.entityId)

                        // The cache is replaced by a new list in which the old channel is removed
                        // and its copy is appended at the end, so the channel's position in the
                        // cache changes.
                        channelsListCache = ArrayList(channelsListCache).apply {
                            remove(channel)

                            add(
                                channel.copy(
                                    "",
                                    externalId = incidentChannel?.externalId
                                )
                            )
                        }

                        // If there is no chat channel, this is null and setChatChannel clears the
                        // field.
                        val chatNewChannel =
                            chatChannel?.copy(
                                "",
                                externalId = incidentChannel?.externalId
                            )

                        setChatChannel(chatNewChannel)
                    }
                    fetchIncidentChannelJob?.invokeOnCompletion {
                        fetchIncidentChannelJob = null
                    }
                }
            }
            channelsRepo.talk(true, channel)
        }
    }

    /**
     * Stops the cached selected channel, not the chat channel, so stopTalk can target a different
     * channel than startTalk did.
     */
    fun stopTalk() {
        channelsListCache.find { it.isSelected }?.let {
            channelsRepo.talk(false, it)
        }
    }

    /**
     * A channel that is not in the cache gets an error LiveData built without the IO dispatcher.
     * For example, if the cached flag is false, the request asks the repo to mute.
     */
    fun switchChannelNotificationsMuted(channel: Channel): LiveData<Resource<Boolean>> {
        val cachedChannel = channelsListCache.find { it.entityId == channel.entityId }
            ?: return liveData {
                emit(Resource.error("failed to switch channel notifications muted", false))
            }

        // When the caller holds a different instance than the cache, that instance is flipped
        // right away so the UI reflects the new state before the repo call.
        if (channel !== cachedChannel) {
            channel.isMuteNotifications = !cachedChannel.isMuteNotifications
        }

        return liveData(
            viewModelScope.coroutineContext + Dispatchers.IO,
            timeoutInMs = 0,
        ) {
            channelsRepo.setChannelNotificationsMuted(
                cachedChannel, !cachedChannel.isMuteNotifications
            ).also {
                allChannelsMutedNotificationsLiveData.postValue(
                    channelsRepo.areChannelsNotificationsMuted(channelsListCache))
                emit(it)
            }
        }
    }

    /**
     * After the repo call, the cache is re-sorted in place with pinned channels first, then by
     * lastConversionTime from newest to oldest.
     */
    fun switchChannelPinned(channel: Channel): LiveData<Resource<Boolean>> {
        return liveData(
            viewModelScope.coroutineContext + Dispatchers.IO,
            timeoutInMs = 0,
        ) {
            channelsRepo.setChannelPinned(channel).also {
                channelsListCache.sortWith(compareByDescending<Channel> {
                    it.isPinned
                }.thenByDescending { it.lastConversionTime })
                emit(it)
            }
        }
    }

    /**
     * The new value is the inverse of the passed channel's own flag, not the cached copy's, and
     * the channel is posted to the mute-status observers after the result is emitted.
     */
    fun switchChannelSpeakerMuted(channel: Channel): LiveData<Resource<Boolean>> {
        return liveData(
            viewModelScope.coroutineContext + Dispatchers.IO, timeoutInMs = 0
        ) {

            channelsRepo.setChannelSpeakerMuted(
                channel, !channel.isMuteSpeaker
            ).also {
                allChannelsMutedSpeakerLiveData.postValue(
                    channelsRepo.areChannelsSpeakerMuted(channelsListCache))
                emit(it)
                channelMuteStatusChangedLiveData.postValue(channel)
            }
        }
    }

    /**
     * Returns true as soon as any channel has a lastMessage; an empty list returns false.
     */
    private fun checkIfChannelsHaveLastMessage(channels: List<Channel>): Boolean {
        channels.forEach { channel ->
            if (channel.lastMessage != null) return true
        }
        return false
    }

    /**
     * Returns -1 when no selection has been saved yet.
     */
    private fun getSelectedChannelEntityIdFromPrefs(): Long {
        return sharedPrefs.getLong(
            SELECTED_CHANNEL_ENTITY_ID_KEY,
            -1
        )
    }

    /**
     * apply writes to disk asynchronously, so the value can be read back immediately from memory
     * but may not be on disk yet.
     */
    private fun saveSelectedChannelEntityIdToPrefs(channelId: Long) {
        sharedPrefs.edit().putLong(SELECTED_CHANNEL_ENTITY_ID_KEY, channelId).apply()
    }
}
