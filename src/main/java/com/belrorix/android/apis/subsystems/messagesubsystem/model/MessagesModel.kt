/*
 * Keeps the user's message lists and sends their state changes to a REST backend, with a copy of
 * each list in memory and in a JSON file per list mode. Reads go through getMessages, which uses
 * the in-memory list first and otherwise the stored file; queryMessages and refreshMessages fetch
 * from the server and store full results through cacheList. Status updates build a JSON body, post
 * it with retries, then re-query the inbox and mark the new state on the local copy. The class
 * also holds the draft answer labels, the contact search results and the chosen contacts used when
 * composing a message, plus a list filter for each mode.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem.model

import android.content.Context
import android.location.Location
import android.net.Uri
import app.http.headers.Strings
import app.http.headers.ifNull
import com.belrorix.android.apis.model.alert_model.AlertModel
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.storage.FileStorage
import com.belrorix.android.apis.model.transport.Downloader
import com.belrorix.android.apis.model.transport.HttpRetcode
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.model.transport.appendOrgIdQuery
import com.belrorix.android.apis.model.transport.appendUserIdQuery
import com.belrorix.android.apis.subsystems.messagesubsystem.AppMessageKind
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.BaseMessage
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessageContactDescriptor
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessageKind
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessageKind.MESSAGE
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessageKind.MULTIPLE_CHOICE_QUESTION
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessageKind.OPEN_ENDED_QUESTION
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessageState
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessagesListMode
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessagesListMode.INBOX
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessagesListMode.NONE
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessagesListMode.OUTBOX
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.Message
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MultipleChoiceMessage
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.OpenEndedMessage
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.SimpleMessage
import com.belrorix.android.apis.utils.exceptions.CaughtException
import com.belrorix.android.apis.utils.files.AttachFileProvider
import com.belrorix.android.apis.utils.threading.JMCoroutines
import json.JsonObjectBuilder
import json.JsonParser
import json.JsonArrayMapper
import messageutils.userResponse
import app.http.headers.isNotNullOrEmpty
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.EnumMap
import java.util.concurrent.ConcurrentSkipListSet
import org.json.JSONArray

class MessagesModel {
    /**
     * Latest contact search results; searchContacts replaces its contents on a parsed reply, and
     * getContacts exposes this same list.
     */
    internal val contacts = ArrayList<MessageContactDescriptor>()
    /**
     * Contacts the user has picked. A ConcurrentSkipListSet keeps its items sorted, so without a
     * comparator MessageContactDescriptor must be Comparable, and an item that compares equal to
     * one already present is not added.
     */
    internal val contactSet = ConcurrentSkipListSet<MessageContactDescriptor>()
    /**
     * Text of the last contact search that got a successful reply; a failed search leaves it
     * unchanged.
     */
    internal var searchText = ""
    /**
     * Draft choice labels for a new multiple choice question, read by createMessage. They stay
     * until clearAnswers is called.
     */
    private val answers = ArrayList<String>()

    /**
     * Base body shared by every status update: user, message, server value of the state and
     * organization. Lat and Long are added only when a location is given.
     */
    private fun buildStatusParams(id: Long, messageState: MessageState, location: Location?): JsonObjectBuilder {
        val configuration = ConfigurationStore.getInstance()
        val json = JsonObjectBuilder(
            "UserID" to configuration.userId,
            "MessageId" to id,
            "UserMessageStatus" to messageState.serverEnum,
            "OrganizationId" to configuration.orgId,
        )
        location?.also {
            json.putNumber("Lat", it.latitude)
            json.putNumber("Long", it.longitude)
        }
        return json
    }

    /**
     * Posts the status body and, on success, re-queries the inbox so the cache matches the server.
     */
    private fun postStatus(context: Context, json: JsonObjectBuilder): HttpRetcode {
        val uri = UriComposer().appendPath("Messages/UpsertUserStatus/json/#org/#org").toString()
        // one attempt plus up to 3 retries
        var retries = 3
        var retcode: HttpRetcode
        // retries is tested before it is decremented, at 3, 2, 1 and 0, so there are at most four
        // posts. The loop stops early on the first success.
        while (true) {
            retcode = HttpTransceiver().post(uri, json.toString(), null,
                HttpTransceiver.ConnectionParams().setTimeoutsSec(30, 30))
            if (retries-- <= 0 || retcode.isSuccess) {
                break
            }
        }
        // queryMessages caches the fresh inbox only when the query succeeds, and it returns null
        // without throwing when it fails.
        if (retcode.isSuccess) {
            queryMessages(context, INBOX)
        }
        return retcode
    }

    /**
     * Sets the current user's response state on the cached copy of the message and saves the inbox
     * again. Any exception is swallowed, so a local update that fails still leaves the server
     * result as the outcome.
     */
    @Synchronized
    private fun markLocalStatus(context: Context, id: Long, messageState: MessageState) {
        try {
            // getMessages may load from the file when memory is empty. postStatus has just
            // re-queried, so this is normally the fresh list.
            val messages = getMessages(context, INBOX)

            if (messages != null) {
                messages.firstOrNull {
                    it.id == id
                }?.also {
                    val configuration = ConfigurationStore.getInstance()

                    // The state is written to the response found for the current user id.
                    it.findResponse(configuration.userId).setState(messageState)
                    cacheList(context, INBOX, messages)
                }
            }
        }
        catch (e: Exception) {
        }
    }

    /**
     * Shared final step of the sendAnswer, sendTextAnswer and sendStatusOnly paths.
     */
    private fun updateStatus(context: Context, json: JsonObjectBuilder, id: Long, messageState: MessageState): HttpRetcode {
        // Nagging stops before the post, so it stays stopped even if the post fails.
        if (messageState.isReadOrLater()) {
            AlertModel.instance.stopNaggingAboutMessage(id)
        }
        val retCode = postStatus(context, json)
        if (retCode.isSuccess) {
            // The local state changes only after the server has accepted it.
            markLocalStatus(context, id, messageState)
        }
        return retCode
    }

    /**
     * Sends a state, with the chosen answer id when one is given and answered.
     */
    fun sendAnswer(
            context: Context,
            message: Message,
            messageState: MessageState,
            multipleChoice: Message.MultipleChoice?,
            location: Location?): HttpRetcode {
        val json = buildStatusParams(message.id, messageState, location)

        // A choice that is not answered adds no answer id, so only the state is sent.
        if (multipleChoice != null && multipleChoice.isAnswered) {
            json.putNumber("UserMessageAnswer", multipleChoice.answerId)
        }
        if (!message.userPhotoUrl.isNullOrEmpty()) {
            json.putString("UserPhotoUrl", message.userPhotoUrl, skipNull = true)
        }
        return updateStatus(context, json, message.id, messageState)
    }

    fun sendTextAnswer(
            context: Context,
            message: Message,
            messageState: MessageState,
            answerText: String?,
            location: Location?): HttpRetcode {

        // A null text returns an error code that wraps a NullPointerException, and nothing is
        // sent.
        if (answerText == null) {
            return HttpRetcode(NullPointerException())
        }
        val json = buildStatusParams(message.id, messageState, location)
        // Blank text still goes through here; sendReply filters blank text before it gets this
        // far.
        json.putString("AnswerText", answerText, skipNull = true)
        if (!message.userPhotoUrl.isNullOrEmpty()) {
            json.putString("UserPhotoUrl", message.userPhotoUrl, skipNull = true)
        }
        return updateStatus(context, json, message.id, messageState)
    }

    /**
     * The user's reply to a message, sent as the replied state: the chosen answer of a multiple
     * choice question, else the reply text, else the state alone; with the best known location
     * when shareLocation is set.
     */
    fun sendReply(
            context: Context,
            message: Message,
            choice: Message.MultipleChoice?,
            replyText: String?,
            shareLocation: Boolean): HttpRetcode {
        // Location is looked up only when sharing is allowed; otherwise null keeps Lat and Long
        // out of the body.
        val location = if (shareLocation) LocationFacade[context].bestLocation() else null
        return when {
            // A non-null choice wins over the text even if it is not answered. In that case
            // sendAnswer sends the state without an answer id, and any reply text is dropped.
            choice != null -> sendAnswer(context, message, MessageState.USER_REPLIED, choice, location)
            !replyText.isNullOrBlank() -> sendTextAnswer(context, message, MessageState.USER_REPLIED, replyText, location)
            else -> sendStatusOnly(context, message, MessageState.USER_REPLIED, location)
        }
    }

    /**
     * Sends only the state, with the photo URL when the message has one. A null message returns an
     * error code without a request.
     */
    fun sendStatusOnly(
            context: Context,
            message: Message?,
            messageState: MessageState,
            location: Location?): HttpRetcode {
        if (message ==null) {
            return HttpRetcode(NullPointerException())
        }
        val json = buildStatusParams(message.id, messageState, location)
        if (!message.userPhotoUrl.isNullOrEmpty()) {
            json.putString("UserPhotoUrl", message.userPhotoUrl, skipNull = true)
        }
        return updateStatus(context, json, message.id, messageState)
    }

    /**
     * Updates the in-memory list and the stored file together, so the two copies stay in step.
     */
    @Synchronized
    private fun cacheList(context: Context, mode: MessagesListMode, messages: ArrayList<Message>) {
        this.listsByMode.put(mode, messages)
        saveMessages(context, mode, messages)
    }

    /**
     * In-memory list for each mode. An absent or empty entry makes getMessages go back to the
     * stored file.
     */
    private val listsByMode = EnumMap<MessagesListMode, ArrayList<Message>>(MessagesListMode::class.java)

    /**
     * Fetches one list mode from the server. Any mode other than INBOX or OUTBOX throws
     * RuntimeException.
     */
    fun queryMessages(context: Context, mode: MessagesListMode, searchText: String = ""): ArrayList<Message>? {
        val uriComposer: Uri.Builder
        when(mode) {
            INBOX -> {
                // Only the inbox query names the mobile user and asks for valid-ignored,
                // not-deleted messages. The outbox query sends neither.
                uriComposer = UriComposer().appendPath("Messages/Query/json/#org/#org")
                        .appendUserIdQuery("MobileUserId")
                        .appendQueryParameter("ShowUserMessageStatuses", "true")
                        .appendQueryParameter("TimeFramePolicy", "1")
                        .appendQueryParameter("IgnoreValidity", "true")
                        .appendQueryParameter("IsDeleted", "false")
                // A non-empty searchText adds a text filter. Results from such a search are
                // returned but never cached.
                if (searchText.isNotEmpty()) {
                    uriComposer.appendQueryParameter("MsgTextSearch", searchText)
                }
            }
            OUTBOX -> {
                uriComposer = UriComposer().appendPath("Messages/Query/json/#org/#org")
                        .appendQueryParameter("ShowUserMessageStatuses", "true")
                        .appendQueryParameter("TimeFramePolicy", "1")
                if (searchText.isNotEmpty()) {
                    uriComposer.appendQueryParameter("MsgTextSearch", searchText)
                }
            }
            else -> throw RuntimeException("mode = $mode")
        }
        val transceiver = HttpTransceiver()
        val retcode = transceiver.get(uriComposer.build().toString())
        if (retcode.isSuccess) {
            val messages = JsonParser(retcode.data)

            val messagesArray = messages.getArrayParser("Messages")

            val messagesList = ArrayList<Message>()
            // Message objects are built from the JSON array under the "Messages" key.
            messagesList.addAll(messagesArray.getObjects(Message::class.java))

            // fill in actual user-specific data, now that we know who we are
            assignUserId(messagesList, ConfigurationStore.getInstance().userId)

            // only cache the full list, not any individual search
            if (searchText.isEmpty()) {
                cacheList(context, mode, messagesList)
            }
            return messagesList
        }
        else {
            // On failure it returns null; the cached list and the file are left as they were.
            return null
        }
    }

    /**
     * delete a message
     *
     * @return true if the message was successfully deleted, false otherwise
     */
    fun deleteMessage(context: Context, message: Message, mode: MessagesListMode = INBOX): Boolean {
        // A message with a media URL is deleted only once the user has replied to it. Otherwise
        // the method returns false without sending a request.
        var performDelete = true
        if (message.mediaUrl.isNotNullOrEmpty()) {
            if (message.currentResponse.getState() != MessageState.USER_REPLIED) {
                performDelete = false
            }
        }
        if (performDelete) {
            val uri = UriComposer().appendPath("Messages/UpsertUserStatus/json/#org/#org").toString()
            val config = ConfigurationStore.getInstance()
            // UpdatePolicy 1 goes with the IsDeleted flag, as in setPinned.
            val json = JsonObjectBuilder(
                    "UpdatePolicy" to 1,
                    "UserID" to config.userId,
                    "MessageId" to message.id,
                    "IsDeleted" to true,
                    "OrganizationId" to config.orgId,
            ).toString()
            val retcode = HttpTransceiver().post(uri, json)
            if (retcode.isSuccess) {
                // Quickly remove from local cache:
                val list = listsByMode[mode] ?: return false
                // Removes every entry with the same id, then writes the shortened list to the
                // file.
                list.removeAll(list.filter { it.id == message.id })
                saveMessages(context, mode, list)
            }
            return retcode.isSuccess
        } else {
            return false
        }
    }

    /**
     * set pinned state for a single specified message
     *
     * @return true if successful
     */
    fun setPinned(context: Context, message: Message, isPinned: Boolean, mode: MessagesListMode = INBOX): Boolean {
        // Same flow as deleteMessage: post the flag, then patch the cached list and save it.
        val uri = UriComposer().appendPath("Messages/UpsertUserStatus/json/#org/#org").toString()
        val config = ConfigurationStore.getInstance()
        val json = JsonObjectBuilder(
                "UpdatePolicy" to 1,
                "UserID" to config.userId,
                "MessageId" to message.id,
                "IsPinned" to isPinned,
                "OrganizationId" to config.orgId,
        ).toString()
        val retcode = HttpTransceiver().post(uri, json)
        if (retcode.isSuccess) {
            // Quickly set or clear pinned state in local cache:
            val list = listsByMode[mode] ?: return false
            list.firstOrNull {
                it.id == message.id
            }?.also {
                // Only a message that has a response for this user is changed. The list is saved
                // either way.
                val response = it.userResponse()
                response?.also {
                    it.isPinned = isPinned
                }
            }
            saveMessages(context, mode, list)
        }
        return retcode.isSuccess
    }

    /**
     * download the summary file of the responses to a message
     *
     * @return content uri of the downloaded file and its mime type
     */
    fun downloadResponsesSummary(context: Context, messageId: Int): android.util.Pair<Uri, String> {
        var file: File? = null
        val uri = UriComposer().appendPath("Messages/ResponsesSummaryFile/json/#org/#org")
                .appendQueryParameter("MessageId", messageId.toString())
                .appendQueryParameter("ShowUserMessageStatuses", "true")
                .appendQueryParameter("IgnoreValidity", "true")
                .appendQueryParameter("FileFormat", "1")
                .build()
        val transceiver = HttpTransceiver()
        val retcode = transceiver.get(uri.toString())
        if (!retcode.isSuccess) {
            throw CaughtException(retcode.exception)
        }
        val parser = JsonParser(retcode.data)
        // A null or missing URL becomes empty, which leads to the "Failed to download" exception
        // below.
        val url = parser.getStringOrDefault("URL", "") ?: ""
        val contentType = parser.getStringOrDefault("ContentType", "")
        val detectedMime = AttachFileProvider.getMimeTypeFromUrl(url)
        // The returned mime type comes from the server content type combined with the one guessed
        // from the URL through ifNull.
        val (downloadUrl, mimeType) = url to contentType.ifNull(detectedMime)
        if (!downloadUrl.isBlank()) {
            // The file name contains only the message id, so a later download for the same message
            // targets the same name.
            val target = AttachFileProvider.getShareFile(context, AttachFileProvider.Share.ATTACHMENT,
                    "report_for_send_message_$messageId.xls")
            if (target != null && Downloader().download(downloadUrl, target)) {
                file = target
            }
        }
        if (file == null) {
            throw CaughtException("Failed to download", IOException())
        }
        val contentUri = AttachFileProvider.getAttachmentUri(context, file)
        return android.util.Pair(contentUri, mimeType)
    }

    /**
     * fetch mobile user message list
     *
     * @param mode INBOX or OUTBOX
     * @return list of Message objects
     */
    @Synchronized
    fun getMessages(context: Context, mode: MessagesListMode): ArrayList<Message>? {
        val existingList = listsByMode[mode]
        // An empty cached list counts as missing, so an empty inbox is read from the file on every
        // call.
        if (existingList != null && !existingList.isEmpty()) {
            return existingList
        }

        // The loaded list is stored in memory before it is returned, so the next call is served
        // from memory.
        val list = loadCachedMessages(context, mode)
        listsByMode[mode] = list
        assignUserId(list, ConfigurationStore.getInstance().userId)
        return list
    }

    /**
     * force messages list to refresh from the server
     *
     * @param mode INBOX or OUTBOX
     * @param disableAutoUpdate if true, the server is not queried
     * @return fresh list
     */
    @Synchronized
    fun refreshMessages(context: Context, mode: MessagesListMode, disableAutoUpdate: Boolean): ArrayList<Message>? {
        listsByMode.remove(mode)
        if (!disableAutoUpdate) {
            // When the query fails, getMessages falls back to the stored file, so the result can
            // be older data rather than null.
            queryMessages(context, mode)
        }
        return getMessages(context, mode)
    }

    /**
     * upload the photo file
     *
     * @return URL of the uploaded photo, or null on failure
     */
    suspend fun uploadPhoto(file: File, fileName: String): String? {
        val units = try {
            JMCoroutines.withBlocking { uploadFile(fileName, file) }
        }
        catch (e: Exception) {
            // An exception is turned into a failed code, so any error makes the method return
            // null.
            HttpRetcode(e)
        }
        return if (units.isSuccess) {
            units.dataAsJson?.optString("URL")
        }
        else {
            null
        }
    }

    /**
     * Reads the whole file into memory and sends it Base64-encoded inside the JSON body. The
     * extension is always sent as jpeg.
     */
    private fun uploadFile(fileName: String, file: File): HttpRetcode {
        val transceiver = HttpTransceiver()
        val composer = UriComposer().appendPath("Files/UploadFile/json/#org/#org")
        val json = JsonObjectBuilder(
                "StorageSettingsType" to 9,
                "FileName" to fileName,
                "FileExtension" to "jpeg",
                "ByteArray" to Strings.encodeBase64(file.readBytes())
        )
        return transceiver.post(composer.toString(), json.toString())
    }

    /**
     * Returns the live answers list, not a copy.
     */
    fun addAnswer(answer: String): ArrayList<String> {
        answers.add(answer)
        return answers
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException from ArrayList.
     */
    fun removeAnswer(i: Int): String {
        return answers.removeAt(i)
    }

    /**
     * Pads with empty labels so that index i exists, then replaces it and returns the old value.
     * For example, with 2 answers and i = 4, index = 4 - 2 + 1 = 3, so three blanks are added
     * (size 5) and position 4 is set. When i is below the size, index is 0 or less and nothing is
     * added.
     */
    fun setAnswer(i: Int, answer: String): String {
        val index = i - getAnswerCount() + 1
        for (j in 0 until index) {
            answers.add("")
        }
        return answers.set(i, answer)
    }

    /**
     * An index out of range gives an empty string instead of throwing.
     */
    fun getAnswer(i: Int): String {
        return answers.getOrNull(i) ?: ""
    }

    fun getAnswerCount(): Int {
        return answers.size
    }

    fun clearAnswers() {
        answers.clear()
    }

    /**
     * The local contacts list hides the field of the same name, so getContacts() is how the field
     * is reached. The caller gets the local list.
     */
    fun searchContacts(searchText: String): ArrayList<MessageContactDescriptor> {

        val contacts = ArrayList<MessageContactDescriptor>()

        val builder = UriComposer().appendPath("redis/autocomplete_redis/json/#org/#org")
                .appendUserIdQuery()
                .appendOrgIdQuery()
        // The searchText parameter is sent as given, even when it is empty.
        val uri = builder
                .appendQueryParameter("options", "34")
                .appendQueryParameter("showAllTypeUsers", "true")
                .appendQueryParameter("showDisableUsers", "false")
                .appendQueryParameter("filterUserFieldName", "")
                .appendQueryParameter("DispatchFilterPolicy", "2")
                .appendQueryParameter("searchText", searchText)
                .build()
        val transceiver = HttpTransceiver()
        val retcode = transceiver.get(uri.toString())
        if (retcode.isSuccess) {
            this.searchText = searchText
            try {
                val json = JSONArray(retcode.data)
                // A parse error is swallowed, so the method then returns the local list, which may
                // be empty, and leaves the field list unchanged.
                JsonArrayMapper.mapArray(json) { array, i ->
                    MessageContactDescriptor(array.getJSONObject(i))
                }.apply {
                    contacts.addAll(this)
                    getContacts().clear()
                    getContacts().addAll(this)
                }
            } catch (exc: Exception) {
            }
        } else {
            // The field list is not cleared on failure, so earlier results stay in place.
            contacts.clear()
        }
        return contacts
    }

    /**
     * Returns the live set after the change.
     */
    fun addContact(contact: MessageContactDescriptor): ConcurrentSkipListSet<MessageContactDescriptor> {
        contactSet.add(contact)
        return contactSet
    }

    fun removeContact(contact: MessageContactDescriptor): ConcurrentSkipListSet<MessageContactDescriptor> {
        contactSet.remove(contact)
        return contactSet
    }

    fun getContacts() = contacts

    fun getContactSet() = contactSet

    fun getSearchText() = searchText

    /**
     * check the state in the message object to see if the new state
     * is newer than the current one
     *
     * @param flag if true, an equal state also counts as newer
     */
    fun isNewerState(message: Message, newState: MessageState, flag: Boolean): Boolean {
        // Compares server values of the states. For example, current 2 and new 3 gives true. Equal
        // states give true only when flag is set and they are the same constant.
        val currentState = message.findResponse(ConfigurationStore.getInstance().userId).getState()
        return if (currentState.serverEnum < newState.serverEnum || flag && currentState === newState) {
            true
        } else {
            false
        }
    }

    /**
     * Builds an empty message of the given kind. Any kind other than the three listed throws
     * RuntimeException.
     */
    fun createMessage(type: MessageKind): BaseMessage {
        return when(type) {
            MESSAGE -> SimpleMessage()
            OPEN_ENDED_QUESTION -> OpenEndedMessage()
            MULTIPLE_CHOICE_QUESTION -> {
                val message = MultipleChoiceMessage()
                val clean = ArrayList<String>()
                // Blank labels are dropped, so ["Yes", "", "No"] gives ["Yes", "No"]. The draft
                // answers are left as they are.
                for (label in answers) {
                    if (!label.isBlank()) {
                        clean.add(label)
                    }
                }
                message.setChoiceLabels(clean)
                message
            }
            else -> throw RuntimeException("Under construction")
        }
}

    /**
     * send a message with the REST API
     */
    fun sendMessage(message: BaseMessage): HttpRetcode {
        // Sets the current user as creator on the message itself before it is turned into JSON.
        message.setCreatorMobileUserId(ConfigurationStore.getInstance().userId)
        val uri = UriComposer().appendPath("Messages/Send/json/#org/#org").toString()
        return HttpTransceiver().post(uri, message.buildJson(null).toString())
    }

    /**
     * List filters for each mode, starting as accept-all for INBOX and OUTBOX.
     */
    private val filters = mutableMapOf<MessagesListMode, (AppMessageKind) -> Boolean>(
            INBOX to alwaysTrue,
            OUTBOX to alwaysTrue
    )

    /**
     * A null mode leaves the map unchanged.
     */
    fun setFilter(mode: MessagesListMode?, f: (AppMessageKind) -> Boolean) {
        mode?.apply {
            filters[this] = f
        }
    }

    /**
     * A null mode looks up NONE, which has no entry unless setFilter was called with NONE.
     * Otherwise the result is null.
     */
    fun getFilter(mode: MessagesListMode?): ((AppMessageKind) -> Boolean)? {
        return filters[mode ?: NONE]
    }

    companion object {
        /**
         * Shared accept-all filter, also returned by getDefaultFilter.
         */
        internal val alwaysTrue: (AppMessageKind) -> Boolean = { true  }

        fun getDefaultFilter() = alwaysTrue

        /**
         * Queries a single message by id and returns the first element of the parsed array, or
         * null when the request fails.
         */
        private fun fetchMessage(id: Long): Message? {
            val uri = UriComposer().appendPath("Messages/Query/json/#org/#org")
                    .appendUserIdQuery("MobileUserId")
                    .appendQueryParameter("MessageId", id.toString())
                    .appendQueryParameter("ShowUserMessageStatuses", "true")
                    .appendQueryParameter("TimeFramePolicy", "1")
                    .build()
            val transceiver = HttpTransceiver()
            val retCode = transceiver.get(uri.toString()).takeIf { it.isSuccess }
            return if (retCode != null) {
                val parser = JsonParser(retCode.data)
                val parsers = parser.getArrayParser("Messages")
                val list = parsers.getObjects(Message::class.java)
                list[0]
            } else {
                null
            }
        }

        @Synchronized
        fun prependMessage(context: Context, mode: MessagesListMode, id: Long): Message? {
            val message = fetchMessage(id)
            if (message != null) {
                val list = loadCachedMessages(context, mode)
                // Index 0 puts the fetched message at the head of the stored list.
                list.add(0, message)
                saveMessages(context, mode, list)
            }
            return message
        }

        @Synchronized
        private fun saveMessages(context: Context, mode: MessagesListMode, toStorage: ArrayList<Message>) {
            val unchangedList = toStorage
            unchangedList.also {
                val userId = ConfigurationStore.getInstance().userId
                assignUserId(it, userId)
            }
            val storage = FileStorage(context)
            val json = JsonObjectBuilder()
            json.putList("Messages", unchangedList)
            storage.writeJson(fileNameFor(mode), json.getJson())
        }

        /**
         * Calls findResponse for the given user on each message and discards the result, so any
         * effect comes from that call itself. The same collection is returned.
         */
        private fun assignUserId(collection: Collection<Message>, userId: Long): Collection<Message> {
            collection.forEach {
                it.apply {
                    findResponse(userId)
                }
            }
            return collection
        }

        @Synchronized
        private fun loadCachedMessages(context: Context, mode: MessagesListMode): ArrayList<Message> {
            val userId = ConfigurationStore.getInstance().userId
            val storage = FileStorage(context)
            val json = storage.readJson(fileNameFor(mode))
            val list = JsonParser(json).getArrayParser("Messages").getObjects(Message::class.java)
            list.forEach { message ->
                message.findResponse(userId)
            }
            return list
        }

        /**
         * Counts responses whose state is not before USER_REPLIED. A null collection counts as 0.
         */
        fun countUnread(collection: Collection<Message.Response>?): Int {
            // NOTE: not optimized to short-circuit in case of emptiness, but that's fine: avoid the verbosity
            return collection?.fold(0) { acc, response ->
                if (response.getState().isBeforeUserReplied()) acc else (acc + 1).also {
                    // The count would wrap to a negative value after Int.MAX_VALUE; an
                    // ArithmeticException is thrown instead.
                    if (it < 0) throw ArithmeticException()
                }
            } ?: 0
        }

        /**
         * One file per mode, for example "Messages_INBOX.json".
         */
        private fun fileNameFor(mode: MessagesListMode) = "Messages_${mode.name}.json"
    }
}
