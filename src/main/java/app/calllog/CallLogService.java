/*
 * Builds an in-memory activity log of chat messages, PTT/PTV transmissions and emergency alerts,
 * and persists it through callLogStore. Event-bus handlers turn chat, transmission, PTT, presence
 * and contact events into CallLog entries via addLogs, which appends to a capped in-memory list
 * and to a pending queue. start loads the stored logs and begins a one-second timer that flushes
 * the queue to the store on a worker pool. Transmission starts wait in pendingStarts per contact
 * until a None transmission event sets their duration. Contact changes re-resolve names in place
 * and write them back, and most changes end by posting CallLogsChangedEvent; initStorage must run
 * before start, since start reads sessionStore.
 */
package app.calllog;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import xmppevents.PresenceUpdateEvent;
import calllogevents.CallLogsChangedEvent;
import app.calllog2.CallLogDao;
import app.calllog2.PinnedCallLogDao;
import app.chatevents.ChatMessagesEvent;
import app.chatevents.ConversationsEvent;
import app.presence.ContactBatch;
import app.presence.ContactLists;
import app.presence.ContactRoster;
import app.presence.IdSet;
import app.presence.PresenceSnapshot;
import sipevents.PttStateEvent;
import sipevents.RegisterStateEvent;
import app.util.EventBusManager;
import voipevents.ContactTransmissionChangedEvent;

import com.pelberen.sdk.models.ActiveTransmission;
import com.pelberen.sdk.models.CallLog;
import com.pelberen.sdk.models.CallLogAction;
import com.pelberen.sdk.models.CallLogState;
import com.pelberen.sdk.models.TransmissionType;
import com.pelberen.sdk.models.UserPresenceUpdateModel;
import com.pelberen.sdk.models.chat.ChatAttachmentType;
import com.pelberen.sdk.models.chat.ChatConversation;
import com.pelberen.sdk.models.chat.ChatConversationMessageState;
import com.pelberen.sdk.models.chat.ChatMessage;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.presence.UserPelbeRenPresenceUpdate;
import com.pelberen.sdk.models.sip.MediaType;
import com.pelberen.sdk.models.sip.RegisterState;
import com.pelberen.sdk.services.callLogsService.callLogDbHelper.CallLogDbHelper;
import com.pelberen.sdk.services.chatService.ChatService;
import com.pelberen.sdk.services.contactsService.ContactsService;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallLogService {
    Context context;
    ContactsService contactService;
    ChatService chatService;
    private CallLogDbHelper dbHelper;
    /**
     * Newest entries are at the end; addLogs trims from the front once the list passes 500, and
     * start replaces the whole list with the stored logs.
     */
    private ArrayList<CallLog> callLogs = new ArrayList<>();
    /**
     * Entries added since the last flush; flushPendingLogs writes them to callLogStore and then
     * empties the queue.
     */
    private final ArrayList<CallLog> unsavedLogs = new ArrayList<>();
    /**
     * Pinned ids, read from sessionStore in start.
     */
    private ArrayList<String> savedIds = new ArrayList<>();
    private static final Logger logger = LoggerFactory.getLogger("ActivityService");
    /**
     * Guards the one-time chat history load in the ConversationsEvent handler.
     */
    private final Object lock = new Object();
    private CallLogDao callLogStore;
    private PinnedCallLogDao sessionStore;
    /**
     * Live transmission state keyed by contact id, matched against log addresses; transmission
     * events update it and loss of registration wipes it.
     */
    Hashtable<String, ActiveTransmission> transmissions = new Hashtable<>();
    /**
     * Must be true before the ConversationsEvent handler will load chat history.
     */
    boolean ready = false;
    /**
     * Worker pool that runs flushPendingLogs away from the Handler's thread.
     */
    ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * Set once history has loaded, so later sticky ConversationsEvent deliveries are ignored.
     */
    boolean historyLoaded;

    /**
     * Checks audio, video, image and document in that order and falls back to plain Message.
     */
    private CallLogAction actionForAttachment(ChatAttachmentType mediaType) {
        if (mediaType.isAudio()) {
            return CallLogAction.AudioMessage;
        } else if (mediaType.isVideo()) {
            return CallLogAction.VideoMessage;
        } else if (mediaType.isImage()) {
            return CallLogAction.ImageMessage;
        } else if (mediaType.isDocument()) {
            return CallLogAction.DocumentMessage;
        } else {
            return CallLogAction.Message;
        }
    }

    /**
     * Flattens the groups into one id list, keeping duplicates and group order.
     */
    private ArrayList<String> collectContactIds(List<List<? extends Contact>> contacts) {
        ArrayList<String> ids = new ArrayList<>();
        for (List<? extends Contact> group : contacts) {
            for (Contact contact : group) {
                ids.add(contact.getId());
            }
        }
        return ids;
    }

    /**
     * Refreshes speaker name and colour from the current contacts; logs whose speaker is unknown
     * keep their stored values, and nothing is resolved while contactService is null.
     */
    protected ArrayList<CallLog> loadCallLogs() {
        ArrayList<CallLog> storedLogs = (ArrayList<CallLog>) callLogStore.getAll();
        for (CallLog log : storedLogs) {
            if (!TextUtils.isEmpty(log.getLastActiveSpeakerId())) {
                if (contactService != null) {
                    Contact lastActiveSpeaker = contactService.getContact(log.getLastActiveSpeakerId());
                    if (lastActiveSpeaker != null) {
                        log.setLastActiveSpeakerDisplayName(lastActiveSpeaker.getDisplayName());
                        log.setLastActiveSpeakerRoleColor(lastActiveSpeaker.getColor());
                    }
                }
            }
        }
        return storedLogs;
    }

    /**
     * Drops only the single oldest visible entry when over 500: with 500 entries, adding one gives
     * 501 and trims back to 500, but adding three gives 503 and trims to 502. Returns the id of
     * the last visible entry, which is the last added log, or null when both the list and the
     * input were empty.
     */
    private String addLogs(Collection<CallLog> logs) {
        callLogs.addAll(logs);
        unsavedLogs.addAll(logs);
        if (callLogs.size() > 500)
            callLogs.subList(0, 1).clear();
        if (callLogs.isEmpty())
            return null;
        return callLogs.get(callLogs.size() - 1).getCallLogId();
    }

    /**
     * The event carries no data, so subscribers must reread getCallLogs to see what changed.
     */
    private void postUpdate() {
        EventBusManager.getDefault().post(new CallLogsChangedEvent());
    }

    /**
     * Messages with no conversation, or whose attachment already has a playback URL, produce no
     * log.
     */
    private void logChatMessage(ChatMessage message) {
        if (message == null)
            return;
        if (message.getChatConversation() == null)
            return;
        if (message.getChatAttachment() != null && !TextUtils.isEmpty(message.getChatAttachment().getPlaybackUrl()))
            return;
        CallLog log = new CallLog();
        // Ids come from the clock in milliseconds, so logs created within the same millisecond
        // share an id, and updateDuration then changes all of them.
        log.setCallLogId(String.valueOf(System.currentTimeMillis()));
        log.setCallLogState(message.isOutGoing() ? CallLogState.Outgoing : CallLogState.Incoming);
        // A failed send overrides the direction state.
        if (message.getState() == ChatConversationMessageState.Failed)
            log.setCallLogState(CallLogState.Chat_Error);
        log.setCallLogAction(CallLogAction.Message);
        if (message.getChatAttachment() != null) {
            // The attachment kind goes into a separate field; the action stays Message.
            log.setTypeOfChatMessage(actionForAttachment(message.getChatAttachment().getChatAttachmentType()));
        }
        log.setAffiliation(message.getAffiliation());
        log.setChatMessage(message.getMessage());
        log.setDate(message.getDate());
        log.setLastActiveSpeakerId(message.getFromId());
        log.setAddress(message.getChatConversation().getParticipantId());
        log.setHasAttachment(message.getChatAttachment() != null);
        // The "_vid" suffix is stripped only from the stored address; the contact lookup below
        // still uses the unstripped participant id.
        if (log.getAddress() != null) {
            log.setAddress(log.getAddress().replace("_vid", ""));
        }

        Contact contact = contactService.getContact(message.getChatConversation().getParticipantId());
        if (contact != null)
            log.setContactDisplayName(contact.getDisplayName());


        // Speaker name and colour come from the sender id, not from the participant.
        contact = contactService.getContact(log.getLastActiveSpeakerId());
        if (contact != null) {
            log.setLastActiveSpeakerDisplayName(contact.getDisplayName());
            log.setLastActiveSpeakerRoleColor(contact.getColor());
        }

        addLogs(Collections.singletonList(log));
    }

    /**
     * Each insert is followed by a deleteOldest(500) call, the same limit used for the in-memory
     * list.
     */
    protected void saveLogs(ArrayList<CallLog> logs) {
        for (CallLog log : logs) {
            callLogStore.insert(log);
            callLogStore.deleteOldest(500);
        }
    }

    /**
     * Writes only to the store; updateDuration changes the in-memory copy.
     */
    protected void persistDuration(String callLogId, long duration) {
        callLogStore.updateDuration(callLogId, duration);
    }

    /**
     * getCallLogs copies the list but not the entries, so setting the duration here changes the
     * live in-memory logs; every entry with a matching id is updated.
     */
    public void updateDuration(String callLogId, long duration) {
        for (CallLog log : getCallLogs()) {
            if (log != null && log.getCallLogId() != null) {
                if (log.getCallLogId().equals(callLogId)) {
                    log.setDuration(duration);
                }
            }
        }
    }

    /**
     * Logs with no address keep their transmission; addresses missing from the map get null.
     */
    private void attachTransmissions(ArrayList<CallLog> logs) {
        for (CallLog log : logs) {
            if (log == null || TextUtils.isEmpty(log.getAddress()))
                continue;
            log.setActiveTransmission(transmissions.get(log.getAddress()));
        }
    }

    /**
     * A later start for the same key replaces the earlier one, so only the newest log gets a
     * duration.
     */
    private void markTransmissionStart(String callLogId, String key) {
        long time = System.currentTimeMillis();
        pendingStarts.put(key, new AbstractMap.SimpleEntry<>(callLogId, time));
    }

    /**
     * Only logs whose address or speaker id is in ids are re-resolved and written back to
     * callLogStore; an unknown contact leaves that field unchanged.
     */
    private void refreshContactNames(ArrayList<CallLog> logs, ArrayList<String> ids) {
        if (ids == null || ids.isEmpty()) return;
        for (CallLog log : logs) {
            if (log == null) continue;
            if (ids.contains(log.getAddress()) || ids.contains(log.getLastActiveSpeakerId())) {
                Contact contact = contactService.getContact(log.getAddress());
                if (contact != null) log.setContactDisplayName(contact.getDisplayName());
                contact = contactService.getContact(log.getLastActiveSpeakerId());
                if (contact != null) {
                    log.setLastActiveSpeakerDisplayName(contact.getDisplayName());
                    log.setLastActiveSpeakerRoleColor(contact.getColor());
                }
                callLogStore.update(log);
            }
        }
    }

    /**
     * Takes a single message and posts the change event at once.
     */
    public void onChatMessage(ChatMessage message) {
        logChatMessage(message);
        postUpdate();
    }

    /**
     * Registers this object's subscribers before the database is opened; if getDatabase returns
     * null, both stores stay null.
     */
    protected void initStorage() {
        EventBusManager.registerAll(this);
        dbHelper = CallLogDbHelper.Companion.getDatabase(context);
        if (dbHelper != null) {
            callLogStore = dbHelper.callLogDao();
            sessionStore = dbHelper.pinnedCallLogDao();
        }
    }

    /**
     * Runs on the main thread. New and updated messages each add a fresh log, so an updated
     * message appears as another entry; one change event follows the whole batch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChatMessagesEvent event) {
        if (event.getNewMessages() == null)
            return;
        for (ChatMessage m : event.getNewMessages()) {
            logChatMessage(m);
        }

        for (ChatMessage m : event.getUpdatedMessages()) {
            logChatMessage(m);
        }

        postUpdate();
    }


    /**
     * closeStorage empties both stored tables, so this deletes the saved history as well as the
     * in-memory list.
     */
    public void release() {
        closeStorage();
        callLogs.clear();
    }

    /**
     * Removes the address from the store, from the in-memory list and from the chat service's
     * conversations.
     */
    public void deleteConversation(String address) {
        callLogStore.deleteByAddress(address);
        for (Iterator<CallLog> iterator = callLogs.iterator(); iterator.hasNext();) {
            CallLog log = iterator.next();
            if (log != null) {
                if (log.getAddress().equals(address))
                    iterator.remove();
            }
        }
        ChatConversation conversation = chatService.findConversationByParticipant(address);
        if (conversation != null)
            chatService.removeConversation(conversation.getStringId());
    }

    /**
     * Null or empty addresses return null without a map lookup.
     */
    public ActiveTransmission getActiveTransmission(String address) {
        if (TextUtils.isEmpty(address))
            return null;
        return transmissions.get(address);
    }

    /**
     * Merges one direction of the event into the contact's state, then removes the state once it
     * ends. Example: incoming Audio is active and an outgoing Idle event arrives, so the outgoing
     * type becomes None but the entry stays; an incoming Busy event instead removes the whole
     * entry.
     */
    private void updateTransmission(ContactTransmissionChangedEvent event) {
        ActiveTransmission info = transmissions.get(event.getContactId());
        if (info == null) {
            info = new ActiveTransmission();
            transmissions.put(event.getContactId(), info);
        }
        // Only incoming events carry the active speaker and the mute state.
        if (event.isIncoming()) {
            info.setIncomingTransmissionType(event.getTransmissionType());
            info.setActiveContactId(event.getActiveContactId());
            info.setActiveContactDisplayName(event.getDisplayName());
            info.setIsCurrentTransmissionMuted(event.isSessionMute());
        } else {
            info.setOutgoingTransmissionType(event.getTransmissionType());
        }
        // With both directions None, nothing is live for this contact.
        if (info.getOutgoingTransmissionType() == TransmissionType.None &&
                info.getIncomingTransmissionType() == TransmissionType.None) {
            transmissions.remove(event.getContactId());
        }
        // Busy, stop-interrupted and idle types end the state even when the None check above did
        // not apply.
        if (TransmissionType.isBusy(event.getTransmissionType())
                || TransmissionType.isStopInterrupted(event.getTransmissionType())
                || TransmissionType.isIdle(event.getTransmissionType())) {
            if (!event.isIncoming() && TransmissionType.isActive(info.getIncomingTransmissionType())) {
                // an incoming transmission is still running, so only the outgoing side ends
                info.setOutgoingTransmissionType(TransmissionType.None);
            } else {
                transmissions.remove(event.getContactId());
            }
        }
    }

    /**
     * Shallow copy: callers can iterate while the service adds logs, but the CallLog objects are
     * shared.
     */
    public ArrayList<CallLog> getCallLogs() {
        return new ArrayList<>(callLogs);
    }

    /**
     * Runs on the posting thread; re-resolves names only for the listed ids.
     */
    @Subscribe
    public void onEvent(IdSet event) {
        refreshContactNames(getCallLogs(), new ArrayList<>(event.ids));
        postUpdate();
    }

    /**
     * Sticky, so the latest batch is also delivered when this object registers; only the added
     * groups, users and cameras are refreshed.
     */
    @Subscribe(sticky = true)
    public void onEvent(ContactBatch event) {
        ArrayList<String> ids = collectContactIds(Arrays.asList(
                event.addedGroups, event.addedUsers, event.addedCameras));
        refreshContactNames(getCallLogs(), ids);
        postUpdate();
    }

    /**
     * Each user and group loses its transmission state and its whole conversation in store, memory
     * and chat service; cameras are only refreshed. The name refresh then runs over the logs that
     * remain.
     */
    @Subscribe(sticky = true)
    public void onEvent(ContactRoster event) {
        for (Contact contact : event.users) {
            transmissions.remove(contact.getId());
            deleteConversation(contact.getId());
        }
        for (Contact contact : event.groups) {
            transmissions.remove(contact.getId());
            deleteConversation(contact.getId());
        }
        ArrayList<String> ids = collectContactIds(Arrays.asList(
                event.groups, event.users, event.cameras));
        refreshContactNames(getCallLogs(), ids);
        postUpdate();
    }

    /**
     * Re-resolves names for every listed group, camera and user.
     */
    @Subscribe(sticky = true)
    public void onEvent(ContactLists event) {
        ArrayList<String> ids = collectContactIds(Arrays.asList(
                event.groups, event.cameras, event.users));
        refreshContactNames(getCallLogs(), ids);
        postUpdate();
    }

    /**
     * Priority only orders this handler among ContactTransmissionChangedEvent subscribers. Only incoming,
     * non-None events create a log and record a start. A None event closes a start recorded under
     * the same key, including the outgoing one recorded from PttStateEvent.
     */
    @Subscribe(priority = 10)
    public void onEvent(ContactTransmissionChangedEvent event) {
        String key = event.getContactId();
        // Events with no contact id change nothing and post no update.
        if (TextUtils.isEmpty(key))
            return;
        // State is updated before logging so the map already reflects this event.
        updateTransmission(event);

        if (event.getTransmissionType() != TransmissionType.None) {
            if (event.isIncoming()) {
                // Busy incoming types are not None either, so they also get a log and a start.
                String id = logTransmission(event);
                markTransmissionStart(id, event.getContactId());
            }
        } else {
            // A None event with no recorded start only updates state.
            if (pendingStarts.containsKey(event.getContactId())) {
                finishTransmission(event.getContactId());
            }
        }
        postUpdate();
    }

    /**
     * Synchronized on lock, so history is built at most once and only after ready is set.
     */
    @Subscribe(sticky = true)
    public void onEvent(ConversationsEvent event) {
        synchronized (lock) {
            if (historyLoaded || !ready) return;
            historyLoaded = true;
            loadChatHistory(event.getConversations());
        }
    }

    /**
     * Builds one Message log per conversation from the message fetched by the conversation's
     * string id, skipping conversations whose message is not found. All logs go in one addLogs
     * call, so only one old entry is trimmed, and logs made in the same millisecond share an id.
     */
    private void loadChatHistory(List<ChatConversation> conversations) {
        ArrayList<CallLog> newLogs;
        if (conversations == null)
            return;
        newLogs = new ArrayList<>();
        for (ChatConversation report : conversations) {
            ChatMessage message = chatService.getMessageById(report.getStringId());
            if (message == null)
                continue;

            CallLog log = new CallLog();
            log.setCallLogId(String.valueOf(System.currentTimeMillis()));
            log.setCallLogAction(CallLogAction.Message);
            log.setAddress(report.getParticipantId());
            log.setDate(message.getDate());
            log.setLastActiveSpeakerId(message.getFromId());
            log.setChatMessage(message.getMessage());
            log.setHasAttachment(message.getChatAttachment() != null);

            if (message.getState() == ChatConversationMessageState.Failed) {
                log.setCallLogState(CallLogState.Chat_Error);
            }
            else {
                log.setCallLogState(message.isOutGoing() ? CallLogState.Outgoing : CallLogState.Incoming);
            }

            // Unlike logChatMessage, the speaker name and colour here come from the participant,
            // not from the sender.
            Contact contact = contactService.getContact(log.getAddress());
            if (contact != null) {
                log.setLastActiveSpeakerDisplayName(contact.getDisplayName());
                log.setContactDisplayName(contact.getDisplayName());
                log.setLastActiveSpeakerRoleColor(contact.getColor());
            }

            newLogs.add(log);
        }
        addLogs(newLogs);
        postUpdate();

    }

    /**
     * Logs an emergency only on the change into it: never for self, not when it was already on,
     * and only when isInSosFirstTime is true. Returns whether logs were added, so callers post a
     * single update.
     */
    private boolean logEmergency(User contact, boolean wasEmergency, boolean emergency) {

        if (contactService.isSelf(contact))
            return false;

        if (!emergency)
            return false;

        if (wasEmergency)
            return false;

        if (!contact.isInSosFirstTime())
            return false;


        CallLog log = new CallLog();
        log.setCallLogId(String.valueOf(System.currentTimeMillis()));
        log.setCallLogState(CallLogState.Incoming);
        log.setCallLogAction(CallLogAction.Emergency);
        log.setDate(new Date());
        log.setAddress(contact.getId());
        log.setContactDisplayName(contact.getDisplayName());

        Contact lastActiveSpeaker = contactService.getContact(log.getLastActiveSpeakerId());
        if (lastActiveSpeaker != null)
            log.setLastActiveSpeakerDisplayName(lastActiveSpeaker.getDisplayName());

        // Two entries are added: the Emergency log and a HomeCallLogs copy.
        addLogs(Collections.singletonList(log));

        log = new CallLog(log);
        log.setCallLogAction(CallLogAction.HomeCallLogs);
        addLogs(Collections.singletonList(log));

        return true;
    }

    /**
     * Must run after initStorage. Without a context nothing loads and no flush timer starts, but
     * an update is still posted. Loading replaces the in-memory list, so logs added earlier stay
     * only in unsavedLogs until they are flushed.
     */
    public void start() {
        if (context == null) {
            com.pelberen.sdk.common.logging.Logger.info(logger, "Call logs not started");
        } else {
            callLogs = loadCallLogs();
            savedIds = (ArrayList<String>) this.sessionStore.getAllPinnedIds();
            startPeriodicFlush();
        }
        postUpdate();
    }

    /**
     * Clears the pinned ids and deletes every stored log.
     */
    protected void closeStorage() {
        this.sessionStore.clear();
        this.callLogStore.deleteAll();
    }

    /**
     * Runs on the executor and clears the queue only after every queued log has been inserted.
     */
    private void flushPendingLogs() {
        saveLogs(unsavedLogs);
        unsavedLogs.clear();
    }

    /**
     * Submits nothing when the queue is empty.
     */
    private void scheduleFlush() {
        if (unsavedLogs.size() > 0)
            executor.submit(this::flushPendingLogs);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so start must be called on a thread that
     * has one. The runnable reposts itself after each run, giving a flush check every 1000 ms.
     */
    private void startPeriodicFlush() {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleFlush();
                h.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * Maps a contact id to (callLogId, start time in ms); set when a transmission or PTT attempt
     * starts and removed when its None event arrives.
     */
    private final HashMap<String, AbstractMap.SimpleEntry> pendingStarts = new HashMap<>();
    /**
     * Builds a PTT log, or PTV for video types, with a state taken from the direction and the busy
     * or idle type; the speaker comes from the event's active contact, falling back to the event's
     * display name with no colour when that contact is unknown.
     */
    private String logTransmission(ContactTransmissionChangedEvent event) {

        CallLog log = new CallLog();
        log.setCallLogId(String.valueOf(System.currentTimeMillis()));
        log.setAddress(event.getContactId());

        Contact contact = contactService.getContact(log.getAddress());

        log.setDuration(0);
        log.setCallLogState(event.isIncoming() ? CallLogState.Incoming : CallLogState.Outgoing);

        if (contact != null) {
            String contactName = contact.getDisplayName();
            log.setContactDisplayName(contactName);
        }

        log.setCallLogAction(CallLogAction.PTT);
        if (TransmissionType.isVideo(event.getTransmissionType()))
            log.setCallLogAction(CallLogAction.PTV);

        if (event.isIncoming()) {
            if (event.getTransmissionType() == TransmissionType.BusyVideo || event.getTransmissionType() == TransmissionType.BusyAudio)
                log.setCallLogState(CallLogState.Busy_Incoming);
            else
                log.setCallLogState(CallLogState.Incoming);
        } else {
            if (event.getTransmissionType() == TransmissionType.BusyVideo || event.getTransmissionType() == TransmissionType.BusyAudio)
                log.setCallLogState(CallLogState.Busy_Outgoing);
            else {
                if (TransmissionType.isIdle(event.getTransmissionType()))
                    log.setCallLogState(CallLogState.Idle_Outgoing);
                else
                    log.setCallLogState(CallLogState.Outgoing);
            }
        }

        log.setLastActiveSpeakerId(event.getActiveContactId());

        Contact lastActiveSpeaker = contactService.getContact(log.getLastActiveSpeakerId());
        if (lastActiveSpeaker != null) {
            log.setLastActiveSpeakerDisplayName(lastActiveSpeaker.getDisplayName());
            log.setLastActiveSpeakerRoleColor(lastActiveSpeaker.getColor());
        } else {
            log.setLastActiveSpeakerDisplayName(event.getDisplayName());
            log.setLastActiveSpeakerRoleColor(null);
        }

        log.setDate(new Date());

        // addLogs returns this log's id because it is the last one added; the HomeCallLogs copy
        // below doesn't change the returned value.
        String id = addLogs(Collections.singletonList(log));
        // Busy incoming attempts get no HomeCallLogs copy.
        if (log.getCallLogState() != CallLogState.Busy_Incoming) {
            log = new CallLog(log);
            log.setCallLogAction(CallLogAction.HomeCallLogs);
            addLogs(Collections.singletonList(log));
        }

        return id;

    }

    /**
     * Duration is whole seconds since the start, taken mod 1000 and raised to at least 1: 65,400
     * ms gives 65; 1,234,000 ms gives 1234 and then 234; 300 ms gives 0 and then 1. Memory is
     * updated first, then the store.
     */
    private void finishTransmission(String key) {
        AbstractMap.SimpleEntry entry = pendingStarts.get(key);
        pendingStarts.remove(key);
        if (entry != null) {
            long diff = (System.currentTimeMillis() - (long) entry.getValue());
            long seconds = diff / 1000;
            seconds %= 1000;
            String callLogId = (String) entry.getKey();
            updateDuration(callLogId, seconds > 0 ? seconds : 1);
            persistDuration(callLogId, seconds > 0 ? seconds : 1);
        }

    }

    /**
     * Only Pending, Busy and Error pass the first switch; they map to Outgoing, Error and
     * Busy_Outgoing.
     */
    @Subscribe(priority=9)
    public void onEvent(PttStateEvent event) {
        switch (event.state) {
            case Pending:
            case Busy:
            case Error:
                break;
            default: return;
        }

        CallLog log = new CallLog();
        log.setCallLogId(String.valueOf(System.currentTimeMillis()));
        log.setAddress(event.contactId);

        Contact contact = contactService.getContact(log.getAddress());

        log.setDuration(0);

        switch (event.state) {
            case Pending: log.setCallLogState(CallLogState.Outgoing); break;
            case Error: log.setCallLogState(CallLogState.Error); break;
            case Busy : log.setCallLogState(CallLogState.Busy_Outgoing); break;
            default: log.setCallLogState(CallLogState.Outgoing);
        }

        if (contact != null) {
            String contactName = contact.getDisplayName();
            log.setContactDisplayName(contactName);
        }


        if (event.mediaType == MediaType.Video)
            log.setCallLogAction(CallLogAction.PTV);
        else
            log.setCallLogAction(CallLogAction.PTT);

        // These attempts carry no speaker.
        log.setLastActiveSpeakerId(null);
        log.setLastActiveSpeakerDisplayName(null);
        log.setLastActiveSpeakerRoleColor(null);
        log.setDate(new Date());

        String id = addLogs(Collections.singletonList(log));
        // A start is recorded for Busy and Error too; a later None ContactTransmissionChangedEvent for this
        // address sets their duration.
        markTransmissionStart(id, event.contactId);

        // Every state that passes gets a HomeCallLogs copy, including Busy and Error.
        log = new CallLog(log);
        log.setCallLogAction(CallLogAction.HomeCallLogs);
        addLogs(Collections.singletonList(log));
    }

    /**
     * Checks each presence change for a new emergency and posts one update only if a log was
     * added.
     */
    @Subscribe
    public void onEvent(PresenceSnapshot presenceSnapshot) {
        boolean save = false;
        for (UserPresenceUpdateModel model: presenceSnapshot.presences.values()) {
            if (logEmergency(model.user, model.previousPresence.isEmergency(), model.presence.isEmergency()))
                save = true;
        }
        if (save)
            postUpdate();
    }

    /**
     * Same check as the snapshot handler, over incremental presence updates.
     */
    @Subscribe()
    public void onEvent(PresenceUpdateEvent event) {
        boolean save = false;
        for (UserPelbeRenPresenceUpdate update: event.updates) {
            if (logEmergency(update.getUser(),
                    update.getOldPelbeRenPresence().isEmergency(),
                    update.getNewPelbeRenPresence().isEmergency()))
                save = true;
        }
        if (save)
            postUpdate();
    }

    /**
     * Any state other than Registered ends every live transmission and clears it from each log
     * that has an address.
     */
    @Subscribe
    public void onEvent(RegisterStateEvent event) {
        if (event.state != RegisterState.Registered) {
            transmissions.clear();
            attachTransmissions(getCallLogs());
            postUpdate();
        }
    }
}
