/*
 * Keeps an in-memory list of chat conversations backed by encrypted database tables, turns
 * incoming XMPP messages into stored ChatMessage rows, and sends outgoing messages through the
 * XMPP service. init must run first: it registers the event-bus subscribers and opens the
 * database, and the DAO calls in every other method rely on the DAOs it assigns. Incoming traffic
 * arrives through the onEvent subscribers, which find or create a conversation, skip stanza ids
 * already stored, build and insert the message, and post UI events. Outgoing messages are inserted
 * by createMessage or queueOrSendMessage and sent at once. Anything left WaitingForDelivery, or
 * queued while offline, is replayed when a ChatFlushEvent with flush set arrives.
 */
package com.pelberen.sdk.services.chatService;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;

import app.call.VoipService;
import app.calllog.CallLogService;
import connection.ChatFlushEvent;
import app.core.SettingsStore;
import app.core.SoundEvents;
import app.location2.LocationService;
import app.presence.IdSet;
import app.util.EventBusManager;
import app.util.FileUtils;

import com.pelberen.sdk.models.ChatStateNotification;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.XmppMessage;
import com.pelberen.sdk.models.chat.ChatAttachment;
import com.pelberen.sdk.models.chat.ChatAttachmentState;
import com.pelberen.sdk.models.chat.ChatAttachmentType;
import com.pelberen.sdk.models.chat.ChatConversation;
import com.pelberen.sdk.models.chat.ChatConversationMessageState;
import com.pelberen.sdk.models.chat.ChatMarkerStatuses;
import com.pelberen.sdk.models.chat.ChatMessage;
import com.pelberen.sdk.models.chat.RequestChatMessagesResult;
import com.pelberen.sdk.models.chat.SplashMessageState;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.interactionData.InteractToSend;
import com.pelberen.sdk.services.chatService.chatDbHelper.ChatConversationDao;
import com.pelberen.sdk.services.chatService.chatDbHelper.ChatDbHelper;
import com.pelberen.sdk.services.chatService.chatDbHelper.ChatMessageDao;
import com.pelberen.sdk.services.contactsService.ContactsService;
import com.pelberen.sdk.services.xmpp.XmppService;

import chatevents.ChatStateChangeEvent;
import chatevents.XmppAttachedFileStatusEvent;
import events.ChatMarkerEvent;
import events.ChatMessagesEvent;
import events.ChatStateEvent;
import app.chatevents.ConversationsEvent;
import chatevents.ChatMessagesLoadedEvent;
import chatevents.ChatMessageStateChangedEvent;
import chatevents.IncomingChatMessagesEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import oob.OutOfBandData;

import org.greenrobot.eventbus.Subscribe;

import org.jivesoftware.smackx.chatstates.ChatState;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.parts.Localpart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

    /**
     * Writes to the conversations list in createConversation, removeConversation and clearAll hold
     * the lock on this instance. Readers iterate over a fresh copy, so an add or remove on another
     * thread does not break their loop.
     */
    public class ChatService {

        private static final Logger logger = LoggerFactory.getLogger("ChatService");

        ContactsService contactsManager;
        VoipService uiNotifier;
        /**
         * Only clearAll uses it, to empty the cached media folder.
         */
        ChatAttachmentFileHelper chatCache;
        /**
         * Supplies the last known location: createMessage uses it when no location is passed, and
         * sendAttachmentMessage attaches it to every file send.
         */
        LocationService locationProvider;
        /**
         * Source of the user's own name and display name for outgoing messages, and of the flag
         * that gates SoundEvents reporting.
         */
        SettingsStore accountManager;
        /**
         * createMessage hands every new outgoing message to this CallLogService before sending it.
         */
        CallLogService messageSender;
        Context context;
        XmppService xmppService;
        private final int maxAttempts = 3;
        /**
         * The cache that every find method scans. loadConversationsFromDb replaces it wholesale,
         * and the other methods add to it, remove from it or clear it in place.
         */
        private List<ChatConversation> conversations = new ArrayList<>();
        /**
         * Used to order each incoming batch oldest first before it is posted.
         */
        private MessageDateComparator messageComparator = new MessageDateComparator();
        /**
         * Conversation ids that have a history load in progress. fetchMessagesOnce adds an id
         * before loading and removes it afterwards.
         */
        private HashSet<String> loadingIds = new HashSet<>();
        private HashSet<String> processedIds = new HashSet<>();
        /**
         * Maps a chat-state message id to the contact who is composing. An entry is removed on any
         * non-composing state or when the composing timeout fires.
         */
        private HashMap<String, String> composingStates = new HashMap<>();
        /**
         * Interactions queued by queueOrSendMessage while offline, in arrival order.
         * flushPendingInteractions drains this list.
         */
        private List<InteractToSend> pendingInteractions = new ArrayList<>();
        /**
         * Built without a Looper argument, so it posts to the looper of the thread that constructs
         * this service; the composing timeout runs there.
         */
        private final Handler handler = new Handler();
        /**
         * The most recently scheduled composing timeout. Each chat-state event cancels it before
         * replacing it, so at most one timeout is pending.
         */
        private Runnable pendingStateRunnable;
        private final Runnable refreshRunnable = this::allowRefresh;
        /**
         * 60 * 60 * 1000 = 3,600,000 ms.
         */
        private final long refreshIntervalMs = 60 * 60 * 1000; // Once per hour
        private Boolean canRefresh = true;

        /**
         * These stay null until init runs, and stay null if ChatDbHelper returns no database.
         */
        private ChatDbHelper dbHelper = null;
        private ChatConversationDao conversationDao = null;
        private ChatMessageDao messageDao = null;

        /**
         * Matches the participant case-insensitively against the cache and otherwise inserts a new
         * conversation. The result can still be null when jid is null or the insert returns -1.
         */
        private ChatConversation getOrCreateConversation(String jid) {
            ChatConversation conversation = findConversationByParticipant(jid);
            if (conversation == null) {
                conversation = createConversation(jid);
            }
            return conversation;
        }

        /**
         * Converts an XmppMessage into a ChatMessage and inserts it. The conversation's first and
         * last dates and its unread count change in memory only, so callers must persist the
         * conversation themselves, as both loadMessagesFromServer and onEvent(ChatMessagesEvent)
         * do. Returns null only when no conversation is given.
         */
        private ChatMessage buildIncomingMessage(XmppMessage message, ChatConversation conversation, Boolean unreadMessage) {

            com.pelberen.sdk.common.logging.Logger.debug(logger, String.format("XmppIncomingGroupMessageEvent: From: %s", message.getFrom()));


            if (conversation == null) {
                return null;
            }

            String externalId = message.getMessageId();
            // A playback URL alone is enough to copy the attachment metadata, even when there is
            // no download URL.
            boolean hasPlaybackUrl = !TextUtils.isEmpty(message.getPlaybackUrl());

            ChatAttachment attachment = null;
            // An attachment is built only when the message carries a type. Without a download or
            // playback URL it holds just that type, plus a thumbnail URL if one was sent.
            if (message.getChatAttachmentType() != null) {
                attachment = new ChatAttachment();
                attachment.setChatAttachmentType(message.getChatAttachmentType());

                if (!TextUtils.isEmpty(message.getDownloadUrl()) || hasPlaybackUrl) {
                    attachment.setDownloadUrl(message.getDownloadUrl());
                    attachment.setPlaybackUrl(message.getPlaybackUrl());
                    attachment.setFileName(message.getFileName());
                    attachment.setAttachmentSize(message.getAttachmentSize());
                    attachment.setDuration(message.getAttachmentDuration());
                    attachment.setMediaWidth(message.getMediaWidth());
                    attachment.setMediaHeight(message.getMediaHeight());
                    attachment.setExpiration(message.getExpiration());
                }

                if (!TextUtils.isEmpty(message.getVideoThumbnailUrl())) {
                    attachment.setVideoThumbnailUrl(message.getVideoThumbnailUrl());
                }
            }


            // Falls back to the contact's display name when the stanza has none. With no matching
            // contact the name stays as it arrived, empty or null.
            String fromDisplayName = message.getFromDisplayName();
            if (TextUtils.isEmpty(fromDisplayName)) {
                Contact contact = this.contactsManager.getContact(message.getFrom());
                if (contact != null)
                    fromDisplayName = contact.getDisplayName();
            }

            ChatMessage msg = new ChatMessage();
            msg.setMessage(message.getMessage());
            msg.setOutGoing(message.isOutgoing());
            msg.setFromId(message.getFrom());
            msg.setFromDisplayName(fromDisplayName);
            msg.setState(message.getChatConversationMessageState());
            msg.setChatConversation(conversation);
            msg.setExternalId(externalId);
            msg.setChatConversationId(conversation.getStringId());
            msg.setDate(message.getDate());
            msg.setChatAttachment(attachment);
            msg.setLocation(message.getLocation());
            msg.setThreadId(message.getThreadId());
            msg.setSplash(message.isSplash());
            msg.setIsForward(message.isForward());
            msg.setUnreadMessage(unreadMessage);
            msg.setAffiliation(message.getAffiliation());

            // Splash messages older than a week are stored as dismissed
            if (message.isSplash() && message.getDate().before(new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7))) {
                msg.setSplashMessageState(SplashMessageState.dismissed);
            }

            // The DAO signals a failed insert with -1. The message is still returned, just without
            // an id.
            long id = messageDao.insert(msg);
            if (id > -1) {
                msg.setId(id);
            }

            // Both dates only move outward, and only when both sides are non-null. For example, a
            // conversation first dated 10:00 that receives a history message from 09:30 moves its
            // first date to 09:30, and the next server history query starts from there.
            if (message.getDate() != null && conversation.getFirstUpdatedDate() != null && message.getDate().getTime() < conversation.getFirstUpdatedDate().getTime()) {
                conversation.setFirstUpdatedDate(message.getDate());
            }

            if (message.getDate() != null && conversation.getLastUpdatedDate() != null && message.getDate().getTime() > conversation.getLastUpdatedDate().getTime()) {
                conversation.setLastUpdatedDate(message.getDate());
            }

            // Only messages built as unread raise the in-memory unread counter; history loads
            // always pass false.
            if (msg.isUnreadMessage()) {
                conversation.setUnreadMessages(conversation.getUnreadMessages() + 1);
            }

            // true marks the message as incoming for SoundEvents; createMessage passes false for
            // outgoing ones.
            if (accountManager.getSettingsModel().isReportStatistics())
                SoundEvents.onChatStateChanged(true, message.getChatConversationMessageState());

            return msg;
        }

        /**
         * Fetches older server history ending at the conversation's first known date. It returns
         * null for a zero limit, an empty jid or an unknown participant (no first date), and an
         * empty list when the server query returns null.
         */
        private ArrayList<ChatMessage> loadMessagesFromServer(String jid, int limit) {
            ArrayList<ChatMessage> messages = new ArrayList<>();
            if (limit == 0 || TextUtils.isEmpty(jid)) {
                return null;
            }

            Date firstMessageDate = getFirstMessageDate(jid);
            if (firstMessageDate == null) {
                return null;
            }

            List<XmppMessage> mamMessages = xmppService.queryHistory(jid, firstMessageDate, limit);
            if (mamMessages == null) {
                return messages;
            }

            // Looked up once before the loop. If creation fails, the null check inside the loop
            // skips every message.
            ChatConversation conversation = getOrCreateConversation(jid);
            for (XmppMessage m : mamMessages) {
                if (conversation == null) {
                    continue;
                }

                // Stanza ids already stored for this conversation are skipped, so repeated page
                // loads do not create duplicate rows.
                if (messageDao.hasMessageWithStanzaId(conversation.getStringId(), m.getMessageId())) {
                    continue;
                }

                // Entries with no text, no download URL and no playback URL are dropped before
                // anything is stored.
                if ((m.getMessage() == null || m.getMessage().isEmpty()) &&
                        (m.getDownloadUrl() == null || m.getDownloadUrl().isEmpty()) &&
                        (m.getPlaybackUrl() == null || m.getPlaybackUrl().isEmpty())) {
                    continue;
                }

                // History is stored as read. The insert also pulls firstUpdatedDate back to this
                // message's date, which the recursion check below depends on.
                ChatMessage incomingMessage = buildIncomingMessage(m, conversation, false);
                if (incomingMessage == null) {
                    continue;
                }

                boolean isPlayback = incomingMessage.getChatAttachment() != null &&
                        !TextUtils.isEmpty(incomingMessage.getChatAttachment().getPlaybackUrl());
                // Expiration is compared with seconds since the epoch. With an expiration of 1000
                // and a current time of 1200 s the entry is left out of the result, although
                // buildIncomingMessage has already inserted its row.
                if (incomingMessage.getChatAttachment() != null && isPlayback) {
                    if ((System.currentTimeMillis() / 1000) > incomingMessage.getChatAttachment().getExpiration())
                        continue;
                }

                messages.add(incomingMessage);
            }

            // Persists the first and last dates and the unread count that buildIncomingMessage
            // changed in memory.
            conversationDao.update(conversation);

            // If the server returned entries but none survived filtering, and the first date
            // moved, the next older page is fetched. If all ten returned entries were
            // already-stored duplicates, the date does not move and the empty list is returned,
            // which ends the recursion.
            if (!mamMessages.isEmpty() && messages.isEmpty() && !getFirstMessageDate(jid).equals(firstMessageDate))
                return loadMessagesFromServer(jid, limit);

            return messages;
        }

        /**
         * Reads width and height from the decoded image file, or from the video thumbnail. Other
         * types, a failed decode or an OutOfMemoryError leave the existing dimensions untouched.
         */
        private void setMediaDimensions(ChatAttachment attachment) {
            Bitmap bitmap;
            try {
                if (attachment.getChatAttachmentType().isImage() && !TextUtils.isEmpty(attachment.getPath())) {
                    bitmap = BitmapFactory.decodeFile(attachment.getPath());
                } else if (attachment.getChatAttachmentType().isVideo() && !TextUtils.isEmpty(attachment.getVideoThumbnailPath())) {
                    bitmap = BitmapFactory.decodeFile(attachment.getVideoThumbnailPath());
                } else {
                    return;
                }
                if (bitmap != null) {
                    attachment.setMediaWidth(bitmap.getWidth());
                    attachment.setMediaHeight(bitmap.getHeight());
                }
            } catch (OutOfMemoryError e) {
            }
        }

        /**
         * Picks the send path by content: location, then a local file, then text with an optional
         * out-of-band link. The recipient comes from the conversation and is null when the
         * conversation is not found. Every path ends by persisting the message. It holds the lock
         * that onEvent(ChatMessagesEvent) takes, so a room's echo is handled after its id is stored.
         */
        private synchronized void sendOutgoingMessage(ChatMessage message) {
            boolean isGroupChat;
            OutOfBandData oob = null;
            OutOfBandData.Builder builder = null;

            ChatConversation conversation = findConversationById(message.getChatConversationId());
            String toJid = null;
            if (conversation != null) {
                toJid = conversation.getParticipantId();
            }

            ChatAttachment attach = message.getChatAttachment();
            ChatAttachmentType chatAttachmentType = null;
            String filePath = null;

            if (message.getChatAttachment() != null) {
                chatAttachmentType = message.getChatAttachment().getChatAttachmentType();
                filePath = message.getChatAttachment().getPath();
            }

            // The recipient counts as a group only if its contact entry is a Group. This choice
            // selects the MUC or the direct send call below.
            isGroupChat = contactsManager.getContact(toJid) instanceof Group;

            // Out-of-band data is prepared only for an attachment that already has a download URL,
            // meaning the file was uploaded earlier.
            if (attach != null && attach.getDownloadUrl() != null) {
                builder = new OutOfBandData.Builder();
            }

            if (attach != null) {
                if (attach.getDownloadUrl() != null) {
                    builder.setUrl(attach.getDownloadUrl());
                    builder.setDesc(attach.getDownloadUrl());
                }
                chatAttachmentType = attach.getChatAttachmentType();
                // A location attachment is handled by the location branch below, which is checked
                // first, so its path never leads to a file upload.
                if (chatAttachmentType != ChatAttachmentType.location)
                    filePath = attach.getPath();
            }

            // When connected, the location is sent and the message becomes Sending; when not, it
            // waits for the next flush.
            if (chatAttachmentType == ChatAttachmentType.location) {
                if (xmppService.isConnectedAndAuthenticated()) {
                    String xmppId = this.xmppService.sendLocationMessage(isGroupChat, toJid, message.getMessage(), message.getThreadId(), message.getLocation(), message.isSplash(), message.getIsForward());
                    message.setExternalId(xmppId);
                    message.setState(ChatConversationMessageState.Sending);
                } else {
                    message.setState(ChatConversationMessageState.WaitingForDelivery);
                }

                // For one-to-one chats the state is decided again from whether the send returned
                // an id. Group location messages keep the state chosen by the connection check.
                if (!isGroupChat) {
                    if (message.getExternalId() != null) {
                        message.setState(ChatConversationMessageState.Sending);
                    } else {
                        message.setState(ChatConversationMessageState.WaitingForDelivery);
                    }
                }
            } else if (filePath != null && !TextUtils.isEmpty(filePath)) {
                // Images are replaced by a compressed copy when compression returns a file;
                // otherwise the original path is sent.
                if (chatAttachmentType != null && chatAttachmentType.isImage()) {
                    File compressedImage = FileUtils.compressImage(new File(filePath));
                    if (compressedImage != null) {
                        attach.setPath(compressedImage.getPath());
                    }
                }

                // Offline file sends stay WaitingForDelivery so a flush retries them. A Failed
                // status with progress 0 is posted so the UI shows the upload as not done.
                if (xmppService.isConnectedAndAuthenticated()) {
                    sendAttachmentMessage(isGroupChat, toJid, message);
                } else {
                    message.setState(ChatConversationMessageState.WaitingForDelivery);
                    EventBusManager.get(EventBusType.XMPP).post(new XmppAttachedFileStatusEvent(message.getStringId(), message.getChatConversationId(), ChatAttachmentState.Failed, 0));
                }
            } else {
                if (isGroupChat) {
                    // oob is always null, so out-of-band data goes only with a prepared builder. A
                    // null id means nothing was sent, and the message stays queued for the flush.
                    String xmppId = xmppService.sendMucMessageWithLocation(toJid, message.getMessage(), message.getLocation(), message.getThreadId(), message.getIsForward(), builder != null ? builder.build() : oob);
                    message.setExternalId(xmppId);
                    if (xmppId == null) {
                        message.setState(ChatConversationMessageState.WaitingForDelivery);
                    } else {
                        message.setState(ChatConversationMessageState.Sending);
                    }
                } else {
                    // A null id leaves the message WaitingForDelivery, and
                    // flushPendingInteractions picks it up later.
                    String xmppId = xmppService.sendMessageIfConnected(toJid, message.getMessage(), message.getThreadId(), message.getIsForward(), message.getLocation(), builder != null ? builder.build() : oob);
                    message.setExternalId(xmppId);
                    if (message.getExternalId() != null) {
                        message.setState(ChatConversationMessageState.Sending);
                    } else {
                        message.setState(ChatConversationMessageState.WaitingForDelivery);
                    }
                }
            }

            messageDao.update(message);
        }


        /**
         * Runs 8 seconds after the last composing state if no newer chat-state event cancels it.
         * It drops the entry and reports Paused as if the contact had stopped typing.
         */
        private void onComposingTimeout(ChatStateEvent xmppChatStateEvent) {
            composingStates.remove(xmppChatStateEvent.messageId);
            EventBusManager.getDefault().post(new ChatStateChangeEvent(xmppChatStateEvent.messageId, ChatStateNotification.Paused, xmppChatStateEvent.contactId));
        }

        /**
         * Compares the jid's domain with a fixed conference domain. The ChatMarkerEvent handler
         * uses the result to choose group-marker handling.
         */
        private boolean isConferenceJid(Jid jid) {
            return jid.getDomain().toString().equals("conference.chat.example");
        }

        /**
         * Exact, case-sensitive match on the conversation's string id, skipping null entries. A
         * null cache or an empty id returns null.
         */
        private ChatConversation findConversationById(String conversationId) {
            if (TextUtils.isEmpty(conversationId) || conversations == null) {
                return null;
            }
            for (ChatConversation conversation : new ArrayList<>(conversations)) {
                if (conversation == null)
                    continue;
                if (conversationId.equals(conversation.getStringId())) {
                    return conversation;
                }
            }
            return null;
        }

        /**
         * Run by refreshRunnable.
         */
        private void allowRefresh() {
            canRefresh = true;
        }

        /**
         * Returns an empty string when no contact matches; a matching contact's display name is
         * returned as is.
         */
        private String lookupDisplayName(String participantId) {
            String displayName = "";
            Contact contact = contactsManager.getContact(participantId);
            if (contact != null) {
                displayName = contact.getDisplayName();
            }
            return displayName;
        }

        /**
         * Deletes every conversation and message row and the cached media, then empties the
         * in-memory list under the lock. No ConversationsEvent is posted, so listeners keep their
         * last list until the next one.
         */
        public void clearAll() {
            conversationDao.deleteAll();
            messageDao.deleteAll();
            chatCache.clearMediaFolder();

            if (conversations != null) {
                synchronized (this) {
                    conversations.clear();
                }
            }
        }

        /**
         * While offline, the interaction is only queued in memory. The queued entry does not keep
         * isSplash, and replays from flushPendingInteractions pass false. With text, a stored
         * outgoing message is created and sent. Without text, the payload is sent and nothing is
         * stored.
         */
        public void queueOrSendMessage(String data, String text, String contactId, ChatAttachment attachment, boolean isSplash) {
            if (!xmppService.isConnectedAndAuthenticated()) {
                pendingInteractions.add(new InteractToSend(data, text, contactId, attachment));
            } else {
                if (text != null) {
                    // Finds or creates the conversation keyed by contactId. The text is stored as
                    // an outgoing, read message dated now.
                    ChatConversation conversation = getOrCreateConversation(contactId);
                    ChatMessage message = new ChatMessage();
                    message.setMessage(text);
                    message.setChatConversationId(conversation.getStringId());
                    message.setChatConversation(conversation);
                    message.setDate(new Date());
                    message.setOutGoing(true);
                    message.setUnreadMessage(false);
                    message.setSplash(isSplash);
                    if (attachment != null) {
                        message.setChatAttachment(attachment);
                    }
                    // The row is inserted before the send, so it exists even if sending fails. The
                    // id is set even when the insert reports -1.
                    long id = messageDao.insert(message);
                    message.setId(id);
                    conversation.setLastUpdatedDate(message.getDate());
                    conversationDao.update(conversation);
                    // The raw data payload is what goes out, not the stored message. The returned
                    // id becomes the external id, which later chat markers are matched against.
                    String messageId = xmppService.sendMessage(data, text, contactId, attachment);
                    message.setExternalId(messageId);
                    // When no id comes back the state is left as it was, and the row is updated
                    // anyway.
                    if (message.getExternalId() != null) {
                        message.setState(ChatConversationMessageState.Sending);
                    }
                    messageDao.update(message);
                } else {
                    // Without text the payload is sent and its id is ignored.
                    xmppService.sendMessage(data, null, contactId, attachment);
                }
            }
        }

        /**
         * Passes a null location, so createMessage falls back to the last known location.
         */
        public ChatMessage createAttachmentMessage(String message, ChatAttachment attachment, String toJid, String conversationId, String threadId, boolean isSplash, boolean isForwarded) {
            return createMessage(message, attachment, toJid, conversationId, threadId, isSplash, isForwarded, null);
        }

        /**
         * Builds the outgoing message, inserts it, bumps the conversation and notifies the call
         * log service. It then sends synchronously through sendOutgoingMessage and returns the
         * message in whatever state the send left it.
         */
        public ChatMessage createMessage(String message, ChatAttachment attachment, String toJid, String conversationId, String threadId, boolean isSplash, boolean isForwarded, Location loc) {
            OutOfBandData.Builder builder = null;

            ChatConversation cConversation = findConversationById(conversationId);
            // Only a new, non-forwarded attachment is reset to Created and measured from its local
            // file; forwarded attachments keep their stored state and dimensions.
            if (attachment != null && !isForwarded) {
                attachment.setChatAttachmentState(ChatAttachmentState.Created);
                if (attachment.getDownloadUrl() != null) {
                    builder = new OutOfBandData.Builder();
                    builder.setUrl(attachment.getDownloadUrl());
                    builder.setDesc(attachment.getDownloadUrl());
                }
                if (attachment.getVideoThumbnailUrl() != null) {
                    if (builder == null) {
                        builder = new OutOfBandData.Builder();
                    }
                    builder.setThumbnailUrl(attachment.getVideoThumbnailUrl());
                }

                ChatAttachmentType chatAttachmentType = attachment.getChatAttachmentType();
                setMediaDimensions(attachment);
            }

            // Every outgoing message carries a location when one is known, even plain text.
            if (loc == null) {
                loc = locationProvider.getLastLocation();
            }

            ChatMessage msg = new ChatMessage();
            msg.setMessage(message);
            msg.setChatConversationId(conversationId);
            msg.setChatConversation(cConversation);
            msg.setFromId(accountManager.getAccountSettings().getUserName());
            msg.setFromDisplayName(accountManager.getAccountSettings().getDisplayName());
            msg.setDate(new Date());
            msg.setOutGoing(true);
            msg.setUnreadMessage(false);
            msg.setChatAttachment(attachment);
            msg.setLocation(loc);
            msg.setThreadId(threadId);
            msg.setIsForward(isForwarded);
            msg.setSplash(isSplash);
            // Starts as WaitingForDelivery. An empty recipient marks it Failed before the insert,
            // though sendOutgoingMessage, which runs next, may change that state.
            msg.setState(ChatConversationMessageState.WaitingForDelivery);

            if (TextUtils.isEmpty(toJid)) {
                com.pelberen.sdk.common.logging.Logger.error(logger, "Nothing got from contact list to send im");
                msg.setState(ChatConversationMessageState.Failed);
            }

            long id = messageDao.insert(msg);
            msg.setId(id);

            // Setting the last updated date to the message time makes the conversation the most
            // recent one; the change is persisted at once.
            ChatConversation conversation = findConversationById(conversationId);
            if (conversation != null) {
                conversation.setLastUpdatedDate(msg.getDate());
                conversationDao.update(conversation);
            }

            if (accountManager.getSettingsModel().isReportStatistics())
                SoundEvents.onChatStateChanged(false, msg.getState());
            // The call log service sees the message before the send, while it is still in its
            // initial state.
            messageSender.onChatMessage(msg);
            sendOutgoingMessage(msg);
            return msg;
        }

        /**
         * On success the message becomes Sending, the attachment Completed, and the row is saved.
         * A state change and a 100% progress event are then posted on the XMPP bus. A null id
         * leaves the message exactly as the caller set it.
         */
        protected void sendAttachmentMessage(boolean isGroupChat, String jid, ChatMessage msg) {
            String xmppId = xmppService.sendFile(isGroupChat, jid, locationProvider.getLastLocation(), msg);
            if (xmppId != null) {
                msg.setExternalId(xmppId);
                msg.setState(ChatConversationMessageState.Sending);
                msg.getChatAttachment().setChatAttachmentState(ChatAttachmentState.Completed);
                messageDao.update(msg);
                EventBusManager.get(EventBusType.XMPP).post(new ChatMessageStateChangedEvent(xmppId, msg.getChatConversationId(), msg.getState(), null, null));
                EventBusManager.get(EventBusType.XMPP).post(new XmppAttachedFileStatusEvent(msg.getStringId(), msg.getChatConversationId(), ChatAttachmentState.Completed, 100));
            }
        }

        /**
         * Runs on a ChatFlushEvent. It first re-sends every stored WaitingForDelivery message,
         * then replays the in-memory queue in order, removing each entry once it has been handed
         * to queueOrSendMessage.
         */
        protected void flushPendingInteractions() {
            List<ChatMessage> failedMessages = messageDao.getMessagesByState(ChatConversationMessageState.WaitingForDelivery);
            for (ChatMessage message : failedMessages) {
                sendOutgoingMessage(message);
                // Only messages that left WaitingForDelivery are announced; the rest stay stored
                // for the next flush.
                if (message.getState() != ChatConversationMessageState.WaitingForDelivery) {
                    EventBusManager.getDefault().post(new ChatMessageStateChangedEvent(message.getExternalId(), message.getChatConversationId(),
                            message.getState(), null, null));
                }
            }
            if (!pendingInteractions.isEmpty()) {
                Iterator<InteractToSend> iterator = pendingInteractions.iterator();
                while (iterator.hasNext()) {
                    InteractToSend interactToSend = iterator.next();
                    queueOrSendMessage(interactToSend.getData(), interactToSend.getBody(),
                            interactToSend.getContactId(), interactToSend.getAttachment(), false);
                    iterator.remove();
                }
            }
        }

        /**
         * Stores the group join date on the group's conversation. An unknown group is ignored, and
         * no conversation is created.
         */
        public void updateJoinDate(String groupId, Date date) {
            ChatConversation conversation = findConversationByParticipant(groupId);

            if (conversation != null) {
                conversation.setJoinToMucSubDate(date);
                conversationDao.update(conversation);
            }
        }

        /**
         * Must run before any other method that touches the DAOs. The SQLCipher native libraries
         * must load before the encryption calls. Both database files are encrypted with the same
         * passphrase before the helper opens the chat database.
         */
        void init() {
            EventBusManager.registerTypes(this, EventBusType.GENERAL, EventBusType.XMPP);

            SQLiteDatabase.loadLibs(context);
            SqlCipherHelper.encryptDatabase(context, "Chat.db", SqlCipherHelper.getDatabasePassphrase(context));
            SqlCipherHelper.encryptDatabase(context, "CallLogs.db", SqlCipherHelper.getDatabasePassphrase(context));
            dbHelper = ChatDbHelper.Companion.getDatabase(context);
            if (dbHelper != null) {
                conversationDao = dbHelper.getChatConversationDao();
                messageDao = dbHelper.getChatMessageDao();
            }
        }

        /**
         * The participant id is lowercased on insert so case-insensitive lookups match it. A
         * failed insert returns null without touching the cache. On success a copy of the list is
         * posted, so listeners never hold the live list.
         */
        public ChatConversation createConversation(String jid) {
            if (jid == null) {
                return null;
            }

            ChatConversation conversation = new ChatConversation();
            conversation.setParticipantId(jid.toLowerCase());
            conversation.setDisplayName(lookupDisplayName(conversation.getParticipantId()));
            conversation.setLastUpdatedDate(new Date());
            // Starting the first date at creation time means the first history load asks the
            // server for messages older than now and then walks back.
            conversation.setFirstUpdatedDate(new Date());
            long id = conversationDao.insert(conversation);
            if (id == -1) {
                return null;
            }
            conversation.setId(id);

            synchronized (this) {
                conversations.add(conversation);
            }
            EventBusManager.getDefault().post(new ConversationsEvent(new ArrayList<>(conversations)));
            return conversation;
        }

        /**
         * Picks the conversation key in order: a non-empty destination, then groupId, then from.
         * For example, a room message with groupId "Team@x" and from "a@x" files under "team@x",
         * unless a destination is set. The key is lowercased before lookup or creation.
         */
        public ChatConversation findConversationForMessage(XmppMessage xmppMessage) {
            String conversationId;

            if (!TextUtils.isEmpty(xmppMessage.getGroupId())) {
                conversationId = xmppMessage.getGroupId();
            } else {
                conversationId = xmppMessage.getFrom();
            }

            if (xmppMessage.getDestination() != null && !xmppMessage.getDestination().isEmpty()) {
                conversationId = xmppMessage.getDestination();
            }

            if (conversationId == null) {
                return null;
            }

            return getOrCreateConversation(conversationId.toLowerCase());
        }

        @Subscribe
        public synchronized void onEvent(ChatMessagesEvent event) {
            List<ChatMessage> messages;

            if (event.messages == null) {
                return;
            }

            messages = new ArrayList<>();
            ArrayList<ChatMessage> silentMessages = new ArrayList<>();
            for (XmppMessage message : event.messages) {
                boolean hasPlaybackUrl = !TextUtils.isEmpty(message.getPlaybackUrl());

                // A message with an affiliation passes even with no text or URL, so membership
                // notices are stored.
                if ((message.getMessage() == null || message.getMessage().isEmpty()) &&
                        (message.getDownloadUrl() == null || message.getDownloadUrl().isEmpty()) &&
                        (message.getAffiliation() == null) && !hasPlaybackUrl) {
                    continue;
                }

                ChatConversation conversation = findConversationForMessage(message);
                if (conversation == null) {
                    continue;
                }

                // Skips stanza ids already stored for this conversation, whether they came from an
                // earlier delivery or a history load.
                if (messageDao.hasMessageWithStanzaId(conversation.getStringId(), message.getMessageId())) {
                    continue;
                }

                Contact contact = contactsManager.getContact(conversation.getParticipantId());
                boolean isMute = false;
                if (contact != null) {
                    isMute = contact.isMuteChat();
                }

                // Playback messages are forced to read, so they never raise the unread count.
                if (hasPlaybackUrl) {
                    message.setDefaultRead(true);
                }

                ChatMessage newChatMessage = buildIncomingMessage(message, conversation, !message.isDefaultRead());
                if (newChatMessage == null)
                    continue;
                conversationDao.update(conversation);
                if (isMute && !(newChatMessage.isSplash())) {
                    silentMessages.add(newChatMessage);
                } else {
                    messages.add(newChatMessage);
                }
            }

            // Sorted oldest first; null-dated entries come first.
            Collections.sort(messages, messageComparator);

            EventBusManager.getDefault().post(new IncomingChatMessagesEvent(messages));
        }

        /**
         * Orders messages by date, treating a null message like a null date. Null dates sort
         * before any real date: comparing a null date with 10:00 returns -1, and comparing 10:00
         * with a null date returns 1.
         */
        public class MessageDateComparator implements Comparator<ChatMessage> {

            @Override
            public int compare(ChatMessage a, ChatMessage b) {
                Date date1 = null;
                if (a != null) {
                    date1 = a.getDate();
                }
                Date date2 = null;
                if (b != null) {
                    date2 = b.getDate();
                }

                if (date1 == null && date2 == null) {
                    return 0;
                }

                if (date2 == null) {
                    return 1;
                }
                if (date1 == null) {
                    return -1;
                }

                return date1.compareTo(date2);
            }
        }

        /**
         * Returns the stored conversation id for the given participant as a string, or null when
         * there is none.
         */
        public String findMessageId(String xmppId) {
            Long id = conversationDao.getConversationIdByParticipant(xmppId);
            if (id == null) {
                return null;
            }
            return id.toString();
        }

        /**
         * Serves a page from the database first. A full page returns with the flag false.
         * Otherwise the missing count is requested from server history and the flag is true. For
         * example, a page size of 20 with 12 local rows asks the server for 8 more, and gets
         * nothing extra if a load for that id is already running.
         */
        public RequestChatMessagesResult fetchMessages(String conversationId, int currentMessagesCount, int pageSize) {
            if (TextUtils.isEmpty(conversationId)) {
                return null;
            }

            boolean playback = false;
            if (contactsManager.getAccount() != null) {
                playback = contactsManager.getAccount().getAccountSettings().isPlayback();
            }

            // Seconds since the epoch, narrowed to int for the DAO, which uses it together with
            // the playback flag when selecting rows.
            long secondsTimestamp = System.currentTimeMillis() / 1000;
            List<ChatMessage> dbMessages = messageDao.getMessagesPage(conversationId, (int) secondsTimestamp,
                    currentMessagesCount, pageSize, playback);
            if (dbMessages.size() == pageSize) {
                return new RequestChatMessagesResult(false, dbMessages, conversationId);
            }

            ArrayList<ChatMessage> loadedMessages = fetchMessagesOnce(conversationId, pageSize - dbMessages.size());
            if (loadedMessages != null) {
                dbMessages.addAll(loadedMessages);
            }

            return new RequestChatMessagesResult(true, dbMessages, conversationId);
        }

        /**
         * Case-insensitive variant of findConversationById. Unlike it, this one does not skip null
         * entries.
         */
        public ChatConversation findConversationByIdIgnoreCase(String conversationId) {
            if (TextUtils.isEmpty(conversationId)) {
                return null;
            }

            for (ChatConversation conversation : new ArrayList<>(conversations)) {
                if (conversationId.equalsIgnoreCase(conversation.getStringId())) {
                    return conversation;
                }
            }
            return null;
        }

        /**
         * participantId must be non-null; it is compared case-insensitively with each cached
         * participant id.
         */
        public ChatConversation findConversationByParticipant(String participantId) {
            for (ChatConversation conversation : new ArrayList<>(conversations)) {
                if (participantId.equalsIgnoreCase(conversation.getParticipantId())) {
                    return conversation;
                }
            }
            return null;
        }

        /**
         * Returns null for an unknown participant, which loadMessagesFromServer treats as nothing
         * to load.
         */
        public Date getFirstMessageDate(String participantId) {
            ChatConversation conversation = findConversationByParticipant(participantId);
            Date firstMessageDate = null;
            if (conversation != null) {
                return conversation.getFirstUpdatedDate();
            }
            return firstMessageDate;
        }

        /**
         * Returns whatever messageDao.getLastMessage gives for this id.
         */
        public ChatMessage getMessageById(String id) {
            return messageDao.getLastMessage(id);
        }

        /**
         * An unknown participant causes a conversation to be created, but this call still returns
         * null. A known conversation without a last date also returns null.
         */
        public Date getLastMessageDate(String participantId) {
            ChatConversation conversation = findConversationByParticipant(participantId);
            Date date = null;
            if (conversation != null) {
                if (conversation.getLastUpdatedDate() != null) {
                    return conversation.getLastUpdatedDate();
                }
            } else {
                createConversation(participantId);
            }
            return date;
        }

        /**
         * Translates the conversation id into its participant id for the server query; an unknown
         * id returns null.
         */
        public ArrayList<ChatMessage> loadConversationMessages(String conversationId, int maxMessages) {
            ChatConversation conversation = findConversationById(conversationId);
            if (conversation == null) {
                return null;
            }

            return loadMessagesFromServer(conversation.getParticipantId(), maxMessages);
        }

        /**
         * Only one history load runs per conversation id; a concurrent call gets null.
         * ChatMessagesLoadedEvent is posted even when the result is null.
         */
        protected ArrayList<ChatMessage> fetchMessagesOnce(String conversationId, int maxMessages) {
            ArrayList<ChatMessage> messages;

            if (loadingIds.contains(conversationId)) {
                return null;
            }
            loadingIds.add(conversationId);

            messages = loadConversationMessages(conversationId, maxMessages);

            EventBusManager.getDefault().post(new ChatMessagesLoadedEvent(conversationId, messages));
            // The id is released after the loaded event is posted, whether the load returned
            // messages or null.
            loadingIds.remove(conversationId);

            return messages;
        }

        /**
         * Before the cache is replaced, every stored message still marked InProgress is rewritten
         * as Failed. The posted event carries the live list, not a copy.
         */
        public void loadConversationsFromDb() {
            messageDao.setMessageStatus(ChatConversationMessageState.InProgress.toString(),
                    ChatConversationMessageState.Failed.toString());
            conversations = conversationDao.getAllConversations();
            EventBusManager.getDefault().post(new ConversationsEvent(conversations));
        }

        /**
         * The cache and listeners change only when the DAO reports that the row was removed.
         */
        public void removeConversation(String conversationId) {
            if (conversationDao.removeConversation(conversationId)) {
                ChatConversation conversation = findConversationById(conversationId);
                synchronized (this) {
                    conversations.remove(conversation);
                }

                EventBusManager.getDefault().post(new ConversationsEvent(new ArrayList<>(conversations)));
            }
        }

        @Subscribe(priority = 8)
        public void onEvent(ChatMarkerEvent event) {
            synchronized (this) {

                Localpart localpart = event.from.asBareJid().getLocalpartOrNull();
                if(localpart == null) return;
                ChatConversation conversation = findConversationByParticipant(localpart.toString());
                int memberCount = conversationDao.countByParticipant(localpart.toString()) - 1;


                if (conversation == null) {
                    return;
                }

                ChatMessage message = messageDao.getMessageByStanzaId(conversation.getStringId(), event.messageId);
                if (message == null) {
                    return;
                }

                int result = -1;
                // Room markers aggregate across occupants; direct markers set the state directly
                // in the else branch.
                if (isConferenceJid(event.from)) {
                    if (message.isSplash()) {
                        String from = event.from.getResourceOrEmpty().toString();
                        // A room marker without an occupant resource is ignored.
                        if (from.isEmpty()) {
                            return;
                        }
                        ChatMarkerStatuses chatMarkerStatuses = message.getGroupChatMarkerStatus();

                        // Each occupant's latest marker replaces its earlier one, so the map holds
                        // one state per occupant.
                        chatMarkerStatuses.getGroupChatMarkerStatus().put(
                                from,
                                new ChatMarkerStatuses.ChatMarkerStatus(
                                        event.resource,
                                        event.state)
                        );

                        boolean receivedAll = true;
                        boolean displayedAll = true;
                        int displayedCount = 0;

                        for (Map.Entry<String, ChatMarkerStatuses.ChatMarkerStatus> entry : chatMarkerStatuses.getGroupChatMarkerStatus().entrySet()) {
                            if (entry.getValue().getState() != ChatConversationMessageState.Displayed) {
                                displayedAll = false;
                            }
                            if (entry.getValue().getState() != ChatConversationMessageState.Received) {
                                receivedAll = false;
                            }
                            if (entry.getValue().getState() == ChatConversationMessageState.Displayed) {
                                displayedCount++;
                            }
                        }
                        // A state is promoted only when every recorded occupant is in it and
                        // enough occupants have reported. For example, with memberCount 3, two
                        // Displayed and one Received fit neither rule, so the state stays, and the
                        // read-from text becomes "2/3".
                        if (receivedAll && chatMarkerStatuses.getGroupChatMarkerStatus().size() >= memberCount) {
                            message.setState(ChatConversationMessageState.Received);
                        }
                        if (displayedAll && chatMarkerStatuses.getGroupChatMarkerStatus().size() >= memberCount) {
                            message.setState(ChatConversationMessageState.Displayed);
                        }

                        // The posted event then reports the message's overall state rather than
                        // the single marker's.
                        event.state = message.getState();

                        chatMarkerStatuses.setStringReadFrom(
                                (displayedCount) + "/" + (memberCount)
                        );
                        result = messageDao.update(message);
                    } else {
                        // Without splash tracking, each marker raises a counter, and the state is
                        // promoted once a counter reaches memberCount. With memberCount 3, the
                        // third Displayed marker makes displayCounter 3 and the message Displayed.
                        if (event.state == ChatConversationMessageState.Received) {
                            message.setReceiveCounter(message.getReceiveCounter() + 1);
                        } else if (event.state == ChatConversationMessageState.Displayed) {
                            message.setDisplayCounter(message.getDisplayCounter() + 1);
                        }

                        // Counters are saved even when the state does not change; in that case
                        // result stays -1 and no event is posted.
                        messageDao.update(message);
                        if (message.getDisplayCounter() >= memberCount && event.state == ChatConversationMessageState.Displayed) {
                            message.setState(ChatConversationMessageState.Displayed);
                            result = messageDao.update(message);
                        }

                        if (message.getReceiveCounter() >= memberCount && event.state == ChatConversationMessageState.Received) {
                            message.setState(ChatConversationMessageState.Received);
                            result = messageDao.update(message);
                        }
                    }
                } else {
                    // One-to-one markers copy the event's state. Only Received and Displayed are
                    // persisted; other states leave result at -1.
                    message.setState(event.state);

                    if (event.state == ChatConversationMessageState.Received) {
                        result = messageDao.update(message);
                    } else if (event.state == ChatConversationMessageState.Displayed) {
                        // A Displayed marker in a one-to-one chat marks the conversation's
                        // messages Displayed in one DAO call, not just this message.
                        result = messageDao.updateMessagesState(conversation.getStringId(), ChatConversationMessageState.Displayed.get());
                    }
                }

                // Listeners hear of a marker only when the DAO returned a result other than -1.
                if (result != -1) {
                    EventBusManager.getDefault().post(new ChatMessageStateChangedEvent(event.messageId, conversation.getStringId(), event.state, message.getGroupChatMarkerStatus().getStringReadFrom(),
                            message.getGroupChatMarkerStatus().getGroupChatMarkerStatus()));
                }
            }
        }

        @Subscribe
        public void onEvent(ChatStateEvent event) {
            com.pelberen.sdk.common.logging.Logger.debug(logger, String.format("XmppChatStateNotificationEvent: Message Id: %s", event.messageId));

            handler.removeCallbacks(pendingStateRunnable);
            pendingStateRunnable = () -> onComposingTimeout(event);

            if (event.state == ChatState.composing) {
                composingStates.put(event.messageId, event.contactId);
                EventBusManager.getDefault().post(new ChatStateChangeEvent(event.messageId, ChatStateNotification.Composing, event.contactId));
                handler.postDelayed(pendingStateRunnable, 8 * 1000);
            } else {
                composingStates.remove(event.messageId);
                EventBusManager.getDefault().post(new ChatStateChangeEvent(event.messageId, ChatStateNotification.Paused, event.contactId));
            }
        }

        @Subscribe
        public void onEvent(XmppAttachedFileStatusEvent event) {
            ChatConversation conversation = findConversationById(event.conversationId);
            if (conversation == null) {
                return;
            }
            ChatMessage message = messageDao.getMessage(conversation.getStringId(), event.messageId);
            if (message == null) {
                return;
            }

            if (event.state != message.getChatAttachment().getChatAttachmentState() || event.progress != message.getChatAttachment().getProgress()) {
                message.getChatAttachment().setChatAttachmentState(event.state);
                message.getChatAttachment().setProgress(event.progress);
                messageDao.update(message);
            }
        }

        @Subscribe
        public void onEvent(IdSet event) {
            if (conversations == null) {
                return;
            }

            for (String id : event.ids) {
                for (ChatConversation conversation : new ArrayList<>(conversations)) {
                    if (TextUtils.equals(conversation.getParticipantId(), id)) {
                        if (contactsManager.getContact(id) != null) {
                            conversation.setDisplayName(contactsManager.getContact(id).getDisplayName());
                            conversationDao.update(conversation);
                        }
                    }
                }
            }
        }

        @Subscribe
        public void onEvent(ChatFlushEvent event) {
            if (event.flush) {
                flushPendingInteractions();
            }
        }
    }
