/*
 * Runs one Smack XMPP session for the signed-in user and turns server traffic into bus events.
 * login stores the credentials and queues connect on the single worker thread. connect builds the
 * connection, and attachManagers wires the roster, extended roster, PEP presence, chat state,
 * marker, receipt and settings listeners before logging in. After each authentication,
 * onAuthenticated sends the presence, reloads the roster, fetches contacts' PelbeRen presences,
 * subscribes pubsub nodes again and republishes the last PelbeRen presence. Outgoing chat is built
 * in one private send, and both live and archived incoming messages are mapped by toXmppMessage.
 */
package com.pelberen.sdk.services.xmpp;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.pelberen.sdk.common.logging.Logger;
import com.pelberen.sdk.common.logging.SmackLogDebugger;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.OrganizationProfile;
import com.pelberen.sdk.models.Sensor;
import com.pelberen.sdk.models.XmppMessage;
import com.pelberen.sdk.models.chat.ChatAttachment;
import com.pelberen.sdk.models.chat.ChatConversationMessageState;
import com.pelberen.sdk.models.chat.ChatMessage;
import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.ContactType;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.PreArrangedGroup;
import com.pelberen.sdk.models.contacts.TaskGroup;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.entities.GeofenceExtendedData;
import com.pelberen.sdk.models.entities.MapEntity;
import com.pelberen.sdk.models.entities.poi.PoiExtendedData;
import com.pelberen.sdk.models.location.ExtendLocation;
import com.pelberen.sdk.models.presence.GroupMemberPresenceUpdate;
import com.pelberen.sdk.models.presence.PelbeRenPresence;
import com.pelberen.sdk.models.presence.Presence;
import com.pelberen.sdk.models.presence.PresenceType;
import com.pelberen.sdk.models.presence.UserPelbeRenPresenceUpdate;
import com.pelberen.sdk.models.userProfile.UserExtendedData;
import com.pelberen.sdk.services.chatService.ChatAttachmentFileHelper;
import com.pelberen.sdk.services.chatService.ChatService;
import com.pelberen.sdk.services.chatService.SqlCipherHelper;
import com.pelberen.sdk.services.contactsService.ContactsService;
import com.pelberen.sdk.services.sensorService.SensorService;
import com.pelberen.sdk.services.xmpp.extendedRoster.ExtendedRosterManager;
import com.pelberen.sdk.services.xmpp.extendedRoster.ExtendedRosterPacketProvider;
import com.pelberen.sdk.services.xmpp.extendedRoster.ExtendedRosterListener;
import com.pelberen.sdk.services.xmpp.extendedRoster.ExtendedRosterLoadedListener;
import com.pelberen.sdk.services.xmpp.extendedRoster.ExtendedRosterPacket;
import com.pelberen.sdk.services.xmpp.organizationProfile.OrganizationProfileElement;
import com.pelberen.sdk.services.xmpp.organizationProfile.OrganizationProfileElementProvider;
import com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence.PelbeRenPresenceManager;
import com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence.PresenceConverter;
import com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence.XmppPelbeRenPresence;
import com.pelberen.sdk.services.xmpp.userSettings.UserSettingsExtensionElement;

import app.core.SettingsStore;
import app.login.NetKeeper;
import app.login.NetKeeperController;
import app.login.PresenceServiceBase;
import app.mapentity.MapEntityService;
import app.roster.ContactsAddEvent;
import app.roster.ContactsLoadedEvent;
import app.roster.ContactsRemoveEvent;
import app.roster.GroupMemberPresenceUpdateEvent;
import app.roster.ContactsPresenceUpdateEvent;
import app.roster.UserExtendedDataListEvent;
import app.usersettings.UserSettingsManager;
import app.usersettings.UserSettingsProvider;
import app.xmpp.UserSettingsUpdatedEvent;
import app.util.EventBusManager;

import connection.ChatFlushEvent;
import events.ChatMarkerEvent;
import events.ChatMessagesEvent;
import events.ChatStateEvent;
import events.MapExtendedDataEvent;
import geolocation.GeoLocationConverter;
import oob.OutOfBandData;
import oob.OutOfBandDataProvider;
import pep.PresenceRetrieveIQ;
import sensorevents.SensorsAddedEvent;
import com.google.gson.Gson;
import com.pelberen.sdk.models.entities.TaskEntity;
import xmppevents.LocationsEvent;
import xmppevents.OrganizationProfileEvent;
import xmppevents.PresenceUpdateEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.chat_markers.ChatMarkersManager;
import org.jivesoftware.smackx.chat_markers.ChatMarkersState;
import org.jivesoftware.smackx.chatstates.ChatStateManager;
import org.jivesoftware.smackx.delay.DelayInformationManager;
import org.jivesoftware.smackx.geoloc.packet.GeoLocation;
import org.jivesoftware.smackx.iqlast.LastActivityManager;
import org.jivesoftware.smackx.iqlast.packet.LastActivity;
import org.jivesoftware.smackx.mam.MamManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.pubsub.ItemPublishEvent;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.listener.ItemEventListener;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.slf4j.LoggerFactory;

/**
 * The XMPP connection of the signed-in user, through Smack: login, the user's own presence, the
 * contacts of the extended roster and their presences (plain and PelbeRen PEP), one-to-one and
 * group chat with markers, states, attachments and history, the organization profile, the user's
 * stored settings and the sensors pubsub node. What arrives is handed on as events on the XMPP
 * and general buses; network work runs on one worker thread.
 */
public class XmppService {

    private static final org.slf4j.Logger logger = LoggerFactory.getLogger("XmppService");
    /** The MUC service of the group chat rooms. */
    static final String CONFERENCE_DOMAIN = "conference.chat.example";
    /** Keys of the encrypted preferences that PelbeRenSdk clears on logout. */
    static final String EXTENDED_ROSTER_VERSION_KEY = "DB_EXTENDED_ROSTER_VERSION";
    /**
     * The send method adds splash and forward elements in this namespace and toXmppMessage checks
     * for them, so both sides must use the same value.
     */
    static final String MESSAGE_NAMESPACE = "pelberen:message";
    /**
     * Namespace of the data element that carries an interaction's JSON text.
     */
    static final String INTERACTION_NAMESPACE = "pelberen:interaction";

    /**
     * None of these collaborators is assigned in this class; they must be set from outside before
     * use, and settingsService must be set before login or connect resolves a host.
     */
    ContactsService contactsService;
    ChatAttachmentFileHelper chatService;
    NetKeeper netKeeper;
    SettingsStore settingsService;
    ChatService chatStorage;
    PresenceServiceBase locationService;
    NetKeeperController fileUploadState;
    SensorService sensorService;
    MapEntityService groupService;
    Context appContext;

    /**
     * One thread runs connect, disconnect, publishing and subscriptions in the order they were
     * submitted, so they never overlap; a slow network call delays everything queued after it.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> new Thread(r, "XmppService"));
    /**
     * The connection is replaced on the worker but read from caller threads; several readers copy
     * it into a local first so a concurrent close cannot change it between their checks.
     */
    private volatile XMPPTCPConnection connection;
    private boolean started;
    private String userJid;
    private String password;
    private String displayName;
    private String orgId;
    /**
     * Starts as an empty Presence; setPresence replaces the whole object, and sendPresence sends
     * whatever is current when it runs.
     */
    private volatile Presence currentPresence = new Presence();
    private OrganizationProfile organizationProfile;
    /**
     * The last PelbeRen presence that was not one-time; each new publish is merged with it, and
     * onAuthenticated republishes it after every login.
     */
    private PelbeRenPresence lastPelbeRenPresence;
    private boolean usersLocationsEnabled;
    /**
     * Contacts' PelbeRen presence notifications start on, and location forwarding starts off.
     */
    private boolean usersPresenceEnabled = true;
    /**
     * The latest PelbeRen presence per contact id, used as the old side of each
     * UserPelbeRenPresenceUpdate.
     */
    private final Map<String, PelbeRenPresence> pelbeRenPresences = new ConcurrentHashMap<>();
    /**
     * The nodes to subscribe on every login, each with its listener; registerNodeAsync adds
     * entries and registerNodeLater removes them.
     */
    private final Map<String, ItemEventListener<PayloadItem<?>>> nodeListeners = new ConcurrentHashMap<>();
    /** The connection each node's listener was last added to, so a later login adds it once. */
    private final Map<String, XMPPTCPConnection> nodesConnections = new ConcurrentHashMap<>();

    static {
        // Registered in a static block, so the providers exist before any connection parses a
        // stanza; the element names and namespaces must match the ones read in
        // onOrganizationProfile and toXmppMessage.
        ProviderManager.addIQProvider("pelberen-x-roster", "pelberen:roster:x", new ExtendedRosterPacketProvider());
        ProviderManager.addExtensionProvider("OrganizationPorfile", "pelberen:org:details", new OrganizationProfileElementProvider());
        ProviderManager.addExtensionProvider(UserSettingsExtensionElement.elementName(), "storage:user_data", new UserSettingsProvider());
        ProviderManager.addExtensionProvider("x", "jabber:x:oob", new OutOfBandDataProvider());
    }

    ///////////
    // connection
    ///////////

    /**
     * The bus registration happens once; a login made before start connects now.
     */
    public void start() {
        // Only the first call does anything; a later call returns even after a failed connection.
        if (started) return;
        started = true;
        // connect returns at once when the connection is already authenticated, so a connect that
        // login queued earlier is not turned into a second session.
        if (userJid != null) connectAsync();
    }

    /**
     * userId is the user's address (a bare JID, or an id at the organization's domain). The
     * connection goes to the host and port of the settings' messaging URL.
     */
    public void login(String userId, String xmppPassword, String name, String orgId) {
        this.userJid = userId.contains("@") ? userId : userId + "@" + messagingHost();
        this.password = xmppPassword;
        this.displayName = name;
        this.orgId = orgId;
        // The fields are set before the task is queued, so the worker sees the new credentials
        // when connect runs.
        connectAsync();
    }

    /**
     * Only the type of the current presence object is changed, and the connect's onAuthenticated
     * sends it.
     */
    public void connectWithPresence(PresenceType presenceType) {
        currentPresence.setPresenceType(presenceType);
        connectAsync();
    }

    /**
     * With announce, contacts are told first that this user went away.
     */
    public void disconnectWithPresence(boolean announce) {
        // The credentials are kept, so connectWithPresence or start can log in again later.
        worker.execute(() -> closeConnection(announce));
    }

    /**
     * Ends the session: with forget, the credentials, roster version and contacts' presences go
     * too, so only a new login connects again.
     */
    public void disconnect(boolean announce, boolean forget) {
        // forget runs on the worker after the close, so a connect queued earlier still sees the
        // credentials.
        worker.execute(() -> {
            closeConnection(announce);
            if (forget) {
                userJid = null;
                password = null;
                organizationProfile = null;
                lastPelbeRenPresence = null;
                pelbeRenPresences.clear();
                // With the node list cleared, no pubsub node is subscribed at the next login until
                // it is registered again.
                nodeListeners.clear();
            }
        });
    }

    public boolean isConnectedAndAuthenticated() {
        XMPPTCPConnection c = connection;
        // When netKeeper is set, it must also report connected; otherwise a session Smack still
        // holds counts as down.
        return c != null && c.isConnected() && c.isAuthenticated() && (netKeeper == null || netKeeper.isConnected());
    }

    /**
     * The user's id: the local part of the user's address.
     */
    public String getUserId() {
        return userJid == null ? null : userJid.substring(0, userJid.indexOf('@'));
    }

    private void connectAsync() {
        worker.execute(this::connect);
    }

    private String messagingHost() {
        Uri uri = Uri.parse(settingsService.getSettingsModel().getMessagingUrl());
        // A URL without a scheme has no host for Uri.parse, so the whole string is used:
        // "host.test" gives host.test.
        return uri.getHost() == null ? settingsService.getSettingsModel().getMessagingUrl() : uri.getHost();
    }

    private void connect() {
        // Nothing happens without credentials or when the current connection is logged in; a
        // connection that exists but is not authenticated is closed and replaced.
        if (userJid == null || (connection != null && connection.isAuthenticated())) return;
        if (connection != null) closeConnection(false);
        try {
            Uri url = Uri.parse(settingsService.getSettingsModel().getMessagingUrl());
            EntityBareJid jid = JidCreate.entityBareFrom(userJid);
            // The host falls back to the JID's domain and the port to 5222 when the URL has none
            // (getPort gives -1). TLS is used when offered, and presence is not sent at login
            // because onAuthenticated sends its own.
            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(jid.asDomainBareJid())
                    .setHost(url.getHost() == null ? jid.getDomain().toString() : url.getHost())
                    .setPort(url.getPort() > 0 ? url.getPort() : 5222)
                    .setUsernameAndPassword(jid.getLocalpart(), password)
                    .setResource("android")
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible)
                    .setSendPresence(false)
                    .setDebuggerFactory(SmackLogDebugger::new)
                    .build();
            XMPPTCPConnection c = new XMPPTCPConnection(config);
            // The field is set before connecting, so the listeners and isConnectedAndAuthenticated
            // already see the new connection during login.
            connection = c;
            // Listeners are attached before connect().login(), so the roster load and the first
            // stanzas after login are not missed.
            attachManagers(c);
            c.connect().login();
        } catch (Exception e) {
            // A failure is only logged; the connection stays in the field, and the next connect
            // call closes and replaces it.
            Logger.warnWithThrowable(logger, "connect(): failed", e);
        }
    }

    private void closeConnection(boolean announce) {
        XMPPTCPConnection c = connection;
        if (c == null) return;
        try {
            // The unavailable presence is sent only while logged in, and a failed send does not
            // stop the disconnect.
            if (announce && c.isAuthenticated()) {
                c.sendStanza(c.getStanzaFactory().buildPresenceStanza()
                        .ofType(org.jivesoftware.smack.packet.Presence.Type.unavailable).build());
            }
        } catch (Exception e) {
            Logger.warnWithThrowable(logger, "closeConnection(): presence not sent", e);
        }
        c.disconnect();
        // Clearing the field makes isConnectedAndAuthenticated false and lets connect build a new
        // connection.
        connection = null;
    }

    private void attachManagers(XMPPTCPConnection c) {
        // Smack reconnects a dropped session by itself; each re-login fires authenticated again,
        // which runs onAuthenticated again.
        ReconnectionManager.getInstanceFor(c).enableAutomaticReconnection();
        c.addConnectionListener(new ConnectionListener() {
            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {
                // onAuthenticated makes blocking IQ calls, so it runs on the worker, in order with
                // the other queued work, rather than on Smack's listener thread.
                worker.execute(XmppService.this::onAuthenticated);
            }

        });

        c.addAsyncStanzaListener(this::onMessage, StanzaTypeFilter.MESSAGE);
        // Any stanza carrying the organization profile extension is handled here, not only
        // messages.
        c.addAsyncStanzaListener(this::onOrganizationProfile, stanza -> stanza.hasExtension("OrganizationPorfile", "pelberen:org:details"));

        Roster roster = Roster.getInstanceFor(c);
        roster.setRosterLoadedAtLogin(true);
        roster.addRosterListener(new RosterListener() {
            @Override
            public void entriesAdded(Collection<Jid> addresses) {
            }

            @Override
            public void entriesUpdated(Collection<Jid> addresses) {
            }

            @Override
            public void entriesDeleted(Collection<Jid> addresses) {
                ArrayList<String> ids = new ArrayList<>();
                // Removed entries are reported by local part, the same id that contacts use
                // elsewhere in this class.
                for (Jid jid : addresses) ids.add(idOf(jid));
                EventBusManager.get(EventBusType.XMPP).post(new ContactsRemoveEvent(ids));
            }

            @Override
            public void presenceChanged(org.jivesoftware.smack.packet.Presence presence) {
                Map<String, Presence> presences = new HashMap<>();
                // One event goes out per presence stanza, keyed by the sender's local part.
                presences.put(idOf(presence.getFrom()), toPresence(presence));
                EventBusManager.get(EventBusType.XMPP).post(new ContactsPresenceUpdateEvent(presences));
            }
        });

        ExtendedRosterManager extendedRoster = ExtendedRosterManager.getInstance(c);
        SharedPreferences prefs = SqlCipherHelper.getEncryptedPreferences(appContext);
        // The version saved by onRosterVersionChanged is restored before onAuthenticated asks for
        // a reload; when none was saved, the empty string is used.
        if (prefs != null) extendedRoster.setRosterVersion(prefs.getString(EXTENDED_ROSTER_VERSION_KEY, ""));
        extendedRoster.addRosterLoadedListener(new ExtendedRosterLoadedListener() {
            @Override
            public void onRosterVersionReceived(String version) {
            }

            @Override
            public void onRosterLoaded(ExtendedRosterManager roster) {
                onExtendedRosterLoaded(roster.getEntries());
            }

            @Override
            public void onRosterFailed(Exception exception) {
                Logger.warnWithThrowable(logger, "extended roster failed", exception);
            }
        });
        extendedRoster.addRosterListener(new ExtendedRosterListener() {
            @Override
            public void onEntriesUpdated(Collection<Jid> jids) {
                ArrayList<UserExtendedData> updated = new ArrayList<>();
                for (Jid jid : jids) {
                    ExtendedRosterPacket.RosterItem item = extendedRoster.getEntry(jid.asBareJid());
                    // Only items that map to a contact kind are reported; map entities and sensors
                    // are left out.
                    if (item != null && toContact(item) != null) updated.add(toExtendedData(item));
                }
                if (!updated.isEmpty()) EventBusManager.get(EventBusType.XMPP).post(new UserExtendedDataListEvent(updated));
            }

            @Override
            public void onEntriesAdded(Collection<Jid> jids) {
                List<ExtendedRosterPacket.RosterItem> items = new ArrayList<>();
                for (Jid jid : jids) {
                    ExtendedRosterPacket.RosterItem item = extendedRoster.getEntry(jid.asBareJid());
                    // Entries the manager no longer holds are skipped.
                    if (item != null) items.add(item);
                }
                ArrayList<User> users = new ArrayList<>();
                ArrayList<Group> groups = new ArrayList<>();
                ArrayList<Camera> cameras = new ArrayList<>();
                sortContacts(items, users, groups, cameras);
                if (!users.isEmpty() || !groups.isEmpty() || !cameras.isEmpty()) {
                    EventBusManager.get(EventBusType.XMPP).post(new ContactsAddEvent(users, groups, cameras));
                }
                // false marks a partial update: the entities are merged rather than replacing the
                // full set, and no event goes out when there are none.
                postMapEntities(items, false);
                postSensors(items);
            }

            @Override
            public void onRosterVersionChanged(String version) {
                extendedRoster.setRosterVersion(version);
                SharedPreferences prefs = SqlCipherHelper.getEncryptedPreferences(appContext);
                // A null version is not saved, which leaves the previous one in the preferences.
                if (prefs != null && version != null) prefs.edit().putString(EXTENDED_ROSTER_VERSION_KEY, version).apply();
            }
        });

        // This callback runs on Smack's thread, not on the worker.
        PelbeRenPresenceManager.getInstanceFor(c).addListener(this::onPelbeRenPresence);

        ChatStateManager.getInstance(c).addChatStateListener((chat, state, message) ->
                EventBusManager.get(EventBusType.XMPP).post(new ChatStateEvent(message.getStanzaId(), state, idOf(chat.getXmppAddressOfChatPartner()))));
        ChatMarkersManager.getInstanceFor(c).addIncomingChatMarkerMessageListener((state, message, chat) -> {
            // Any marker other than displayed is reported as Received.
            ChatConversationMessageState markerState = state == ChatMarkersState.displayed ? ChatConversationMessageState.Displayed : ChatConversationMessageState.Received;
            String id = markerId(message);
            // A marker that carries neither a displayed nor a received id is dropped.
            if (id != null) EventBusManager.get(EventBusType.XMPP).post(new ChatMarkerEvent(message.getFrom(), id, markerState, dateOf(message)));
        });
        DeliveryReceiptManager receipts = DeliveryReceiptManager.getInstanceFor(c);
        // Receipts are sent for every incoming message that asks for one, and every outgoing
        // message asks for one; when a receipt arrives it is reported as Received with the local
        // time.
        receipts.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        receipts.autoAddDeliveryReceiptRequests();
        receipts.addReceiptReceivedListener((from, to, receiptId, receipt) ->
                EventBusManager.get(EventBusType.XMPP).post(new ChatMarkerEvent(from, receiptId, ChatConversationMessageState.Received, new Date())));
        // Lets other clients query this client's idle time, the same query getLastActivityDate
        // makes for contacts.
        LastActivityManager.getInstanceFor(c).enable();
        // Settings another device of the user publishes arrive as PEP events.
        UserSettingsManager.getInstanceFor(c).setListener((from, element) ->
                EventBusManager.get(EventBusType.XMPP).post(new UserSettingsUpdatedEvent(element)));
    }

    /**
     * After each login: the presence goes out, the waiting chat is flushed, the roster and the
     * contacts' PelbeRen presences are loaded, and the last PelbeRen presence is published again.
     */
    private void onAuthenticated() {
        // The settings node is set again on each login, because the connection can be a new one.
        UserSettingsManager.getInstanceFor(connection).setUserNode(connection.getUser().asBareJid().toString());
        sendPresence();
        // This event goes on the default bus, not on the XMPP one.
        EventBusManager.getDefault().post(new XmppMarker());
        EventBusManager.get(EventBusType.XMPP).post(new ChatFlushEvent(true));
        try {
            // A failed roster request is logged, and the presence and node steps below still run.
            ExtendedRosterManager.getInstance(connection).reload();
        } catch (Exception e) {
            Logger.warnWithThrowable(logger, "extended roster not requested", e);
        }
        if (usersPresenceEnabled) PelbeRenPresenceManager.getInstanceFor(connection).enableNotifyFeature();
        try {
            PresenceRetrieveIQ result = PelbeRenPresenceManager.getInstanceFor(connection).requestPresenceInfo();
            List<UserPelbeRenPresenceUpdate> updates = new ArrayList<>();
            // Each reported presence is stored; unknown contacts give null and are left out, and
            // all updates go out together as one event.
            for (Map.Entry<BareJid, XmppPelbeRenPresence> entry : result.getPresences().entrySet()) {
                UserPelbeRenPresenceUpdate update = applyPelbeRenPresence(idOf(entry.getKey()), entry.getValue());
                if (update != null) updates.add(update);
            }
            if (!updates.isEmpty()) EventBusManager.get(EventBusType.XMPP).post(new PresenceUpdateEvent(updates));
        } catch (Exception e) {
            Logger.warnWithThrowable(logger, "contacts' presences not retrieved", e);
        }
        // Subscriptions are restored after each login; subscribeNode skips nodes already handled
        // on this connection object.
        for (Map.Entry<String, ItemEventListener<PayloadItem<?>>> entry : nodeListeners.entrySet()) {
            subscribeNode(entry.getKey(), entry.getValue());
        }
        // Passed as one-time so that lastPelbeRenPresence stays as it is; the merge then uses the
        // presence as its own previous values.
        if (lastPelbeRenPresence != null) publishPelbeRenPresence(lastPelbeRenPresence, true);
    }

    ///////////
    // own presence
    ///////////

    public Presence getCurrentPresence() {
        return currentPresence;
    }

    /**
     * Sets the presence without sending it or telling anyone.
     */
    public void setLocalPresence(Presence presence) {
        // No PresenceChange is posted; the next sendPresence or login sends this value.
        currentPresence = presence;
    }

    public void setPresenceType(PresenceType presenceType, boolean send) {
        // A copy is changed, so the old presence object stays intact as the old value of the
        // PresenceChange.
        Presence presence = currentPresence.copy();
        presence.setPresenceType(presenceType);
        setPresence(presence, send);
    }

    /**
     * The new presence replaces the current one, goes to the server when send is set and the
     * connection is up, and is announced as a PresenceChange.
     */
    public void setPresence(Presence presence, boolean send) {
        Presence old = currentPresence;
        currentPresence = presence;
        // The presence is sent only if connected at call time; otherwise the next login's
        // onAuthenticated sends the current presence.
        if (send && isConnectedAndAuthenticated()) worker.execute(this::sendPresence);
        // The event is posted even when nothing changed; the third argument, by equals, tells
        // listeners whether it did.
        EventBusManager.get(EventBusType.XMPP).post(new PresenceChange(old, presence, !presence.equals(old)));
    }

    private void sendPresence() {
        XMPPTCPConnection c = connection;
        if (c == null || !c.isAuthenticated()) return;
        // unavailable and offline become an unavailable stanza; dnd and xa keep their mode; any
        // other show is plain available.
        Show show = Show.fromPresenceType(currentPresence.getPresenceType());
        try {
            org.jivesoftware.smack.packet.PresenceBuilder builder = c.getStanzaFactory().buildPresenceStanza();
            if (show == Show.unavailable || show == Show.offline) {
                builder.ofType(org.jivesoftware.smack.packet.Presence.Type.unavailable);
            } else {
                builder.ofType(org.jivesoftware.smack.packet.Presence.Type.available)
                        .setMode(show == Show.dnd ? org.jivesoftware.smack.packet.Presence.Mode.dnd
                                : show == Show.xa ? org.jivesoftware.smack.packet.Presence.Mode.xa
                                : org.jivesoftware.smack.packet.Presence.Mode.available);
            }
            c.sendStanza(builder.build());
        } catch (Exception e) {
            Logger.warnWithThrowable(logger, "sendPresence(): failed", e);
        }
    }

    /**
     * Publishes the user's PelbeRen presence with the last one as its previous values. A one-time
     * presence (a temporary application data) is not kept as the last one.
     */
    public void schedulePelbeRenPresence(PelbeRenPresence presence, boolean oneTime) {
        worker.execute(() -> publishPelbeRenPresence(presence, oneTime));
    }

    private void publishPelbeRenPresence(PelbeRenPresence presence, boolean oneTime) {
        if (!isConnectedAndAuthenticated()) {
            // While offline the presence is only remembered, and the next login publishes it; a
            // one-time presence given offline is dropped.
            if (!oneTime) lastPelbeRenPresence = presence;
            return;
        }
        try {
            // The merge fills in values from the last presence; lastPelbeRenPresence changes only
            // after a successful publish.
            PelbeRenPresenceManager.getInstanceFor(connection).publishPresence(PresenceConverter.merge(presence, lastPelbeRenPresence));
            if (!oneTime) lastPelbeRenPresence = presence;
        } catch (Exception e) {
            Logger.warnWithThrowable(logger, "PelbeRen presence not published", e);
        }
    }

    ///////////
    // contacts' presences and locations
    ///////////

    public void setEnableUsersPresence(Boolean enable) {
        // A null argument counts as false.
        usersPresenceEnabled = Boolean.TRUE.equals(enable);
        XMPPTCPConnection c = connection;
        // Without a connection only the flag is stored, and onAuthenticated enables notifications
        // at the next login when the flag is true.
        if (c == null) return;
        if (usersPresenceEnabled) PelbeRenPresenceManager.getInstanceFor(c).enableNotifyFeature();
        else PelbeRenPresenceManager.getInstanceFor(c).disableNotifyFeature();
    }

    /**
     * While enabled, the locations in contacts' PelbeRen presences are handed on as LocationsEvent.
     */
    public void setEnableUsersLocations(Boolean enable) {
        usersLocationsEnabled = Boolean.TRUE.equals(enable);
    }

    public void requestPelbeRenPresenceAsync(String contactId) {
        worker.execute(() -> {
            if (!isConnectedAndAuthenticated()) return;
            try {
                XmppPelbeRenPresence presence = PelbeRenPresenceManager.getInstanceFor(connection).requestPresence(jidOf(contactId));
                // Nothing is posted for a null reply or an unknown contact.
                UserPelbeRenPresenceUpdate update = presence == null ? null : applyPelbeRenPresence(contactId, presence);
                if (update != null) EventBusManager.get(EventBusType.XMPP).post(new PresenceUpdateEvent(Collections.singletonList(update)));
            } catch (Exception e) {
                Logger.warnWithThrowable(logger, "requestPelbeRenPresence(): failed", e);
            }
        });
    }

    /**
     * Reads the contact's last published presence from its PEP node and hands on its location.
     */
    public void requestLocationAsync(String contactId) {
        worker.execute(() -> {
            if (!isConnectedAndAuthenticated()) return;
            try {
                XmppPelbeRenPresence presence = PelbeRenPresenceManager.getInstanceFor(connection).fetchPresence(jidOf(contactId));
                ExtendLocation location = presence == null ? null : PresenceConverter.toPresenceModel(presence).getLocation();
                if (location != null) {
                    // The location is posted whether or not setEnableUsersLocations is on, unlike
                    // in onPelbeRenPresence.
                    EventBusManager.get(EventBusType.XMPP).post(new LocationsEvent(Collections.singletonMap(contactId, location)));
                }
            } catch (Exception e) {
                Logger.warnWithThrowable(logger, "requestLocation(): failed", e);
            }
        });
    }

    private void onPelbeRenPresence(EntityBareJid from, XmppPelbeRenPresence presence) {
        String id = idOf(from);
        UserPelbeRenPresenceUpdate update = applyPelbeRenPresence(id, presence);
        // A presence from an unknown contact is stored but not announced.
        if (update == null) return;
        EventBusManager.get(EventBusType.XMPP).post(new PresenceUpdateEvent(Collections.singletonList(update)));
        ExtendLocation location = update.getNewPelbeRenPresence().getLocation();
        // A location goes out only while forwarding is enabled and only when the presence carries
        // one.
        if (usersLocationsEnabled && location != null) {
            EventBusManager.get(EventBusType.XMPP).post(new LocationsEvent(Collections.singletonMap(id, location)));
        }
    }

    /**
     * Stores the presence on the contact it belongs to (the user's own when the id is the user's)
     * and returns the change, or null for an unknown contact.
     */
    private UserPelbeRenPresenceUpdate applyPelbeRenPresence(String id, XmppPelbeRenPresence element) {
        PelbeRenPresence presence = PresenceConverter.toPresenceModel(element);
        // The presence is stored even for unknown ids, so a later update for the same id has an
        // old value.
        PelbeRenPresence old = pelbeRenPresences.put(id, presence);
        Contact contact = TextUtils.equals(id, getUserId()) ? contactsService.getSelfUser() : contactsService.getContact(id);
        User user = contact instanceof User ? (User) contact : null;
        // The user's own id passes even when getSelfUser is not a User; the update then carries a
        // null user.
        if (user == null && !TextUtils.equals(id, getUserId())) return null;
        if (user != null) user.setPelbeRenPresence(presence);
        // For the first presence of an id, the old side is a fallback built from the same element.
        return new UserPelbeRenPresenceUpdate(user, old != null ? old : PresenceConverter.toPresenceModelFallback(element), presence);
    }

    public Date getLastActivityDate(String contactId) {
        // Runs on the caller's thread and blocks until the reply arrives or the request fails.
        if (!isConnectedAndAuthenticated()) return null;
        try {
            LastActivity activity = LastActivityManager.getInstanceFor(connection).getLastActivity(jidOf(contactId));
            // Idle seconds become a date: an idle time of 90 s at 12:00:00 gives 11:58:30.
            return new Date(System.currentTimeMillis() - activity.getIdleTime() * 1000);
        } catch (Exception e) {
            Logger.warnWithThrowable(logger, "getLastActivityDate(): failed", e);
            return null;
        }
    }

    ///////////
    // roster
    ///////////

    private void onExtendedRosterLoaded(Collection<ExtendedRosterPacket.RosterItem> items) {
        ArrayList<User> users = new ArrayList<>();
        ArrayList<Group> groups = new ArrayList<>();
        ArrayList<Camera> cameras = new ArrayList<>();
        sortContacts(items, users, groups, cameras);
        // A full load posts this event even when all three lists are empty.
        EventBusManager.get(EventBusType.XMPP).post(new ContactsLoadedEvent(users, groups, cameras));
        // With true, the map entity event goes out even when no entity is present.
        postMapEntities(items, true);
        postSensors(items);
    }

    private void sortContacts(Collection<ExtendedRosterPacket.RosterItem> items, List<User> users, List<Group> groups, List<Camera> cameras) {
        for (ExtendedRosterPacket.RosterItem item : items) {
            Contact contact = toContact(item);
            // Items for which toContact returns null match no branch and are dropped.
            if (contact instanceof User) users.add((User) contact);
            else if (contact instanceof Group) groups.add((Group) contact);
            else if (contact instanceof Camera) cameras.add((Camera) contact);
        }
    }

    /**
     * A contact for a user, camera, pre-arranged or task group item; null for the other kinds.
     */
    private Contact toContact(ExtendedRosterPacket.RosterItem item) {
        Contact contact;
        // The contact kind is read from the item's name field, not from its display name.
        switch (ContactType.fromValue(item.getName())) {
            case user:
                contact = new User();
                break;
            case camera:
                contact = new Camera();
                break;
            case preArranged:
                contact = new PreArrangedGroup();
                break;
            case task:
                contact = new TaskGroup();
                break;
            default:
                return null;
        }
        // The fields are copied from the same UserExtendedData that onEntriesUpdated posts, so
        // both views of a contact hold the same values.
        UserExtendedData data = toExtendedData(item);
        contact.setId(data.getUserId());
        contact.setUri(data.getUri());
        contact.setDisplayName(data.getDisplayName());
        contact.setRole(data.getUserRole());
        contact.setDepartment(data.getDepartment());
        contact.setShortCode(data.getShortCode());
        contact.setColor(data.getColor());
        contact.setInfo(data.getInfo());
        contact.setPhone(data.getPhone());
        contact.setEmail(data.getEmail());
        contact.setPushToAction(data.getPushToAction());
        contact.setPermission(data.getPermission());
        contact.setPttTime(data.getPttTime());
        contact.setPriority(data.getPriority());
        contact.setEnabledPttLocking(data.isPttLocking());
        contact.setGroupOnlyBroadcast(data.isGroupOnlyBroadcast());
        contact.setGroupAdmin(data.isGroupAdmin());
        return contact;
    }

    /**
     * The extended roster's elements as the provider reads them: ptt_time into level, ptt_locking
     * into muted, broadcast into hidden, manager into starred, push_to_action into title and uri
     * into website.
     */
    private UserExtendedData toExtendedData(ExtendedRosterPacket.RosterItem item) {
        int priority = 0;
        try {
            // A missing or non-numeric priority gives 0: "3" gives 3, and "high" gives 0.
            if (item.getPriority() != null) priority = Integer.parseInt(item.getPriority());
        } catch (NumberFormatException ignored) {
        }
        return new UserExtendedData(idOf(item.getJid()), item.getDisplayName(), item.getRole(), item.getDepartment(),
                item.getShortCode(), item.getColor(), item.getInfo(), item.getPhone(), item.getEmail(), item.getTitle(),
                item.getPermissionLevel(), item.getLevel(), priority, item.isMuted(), item.isHidden(), item.isStarred(),
                item.getPager(), item.getWebsite());
    }

    private void postMapEntities(Collection<ExtendedRosterPacket.RosterItem> items, boolean fullReload) {
        Map<String, MapEntity> entities = new HashMap<>();
        for (ExtendedRosterPacket.RosterItem item : items) {
            MapEntity entity;
            // Map entities are told apart by the item's name field; every other kind is skipped
            // here.
            if ("poi".equals(item.getName())) {
                PoiExtendedData poi = new PoiExtendedData();
                poi.setLocation(item.getLocation());
                // POI data travels in generic roster fields: the sequence becomes the perimeter,
                // the division the symbol, and the headline the geofence id.
                poi.setPerimeter(item.getSequence());
                poi.setSymbol(item.getDivision());
                poi.setGeofenceId(item.getHeadline());
                poi.setEditPermission(PoiExtendedData.EditPermission.fromString(item.getEditPermission()));
                entity = poi;
            } else if ("geofence".equals(item.getName())) {
                GeofenceExtendedData geofence = new GeofenceExtendedData();
                // Geofence data likewise reuses generic fields: coordinates give the area, rank
                // the proximity, and the boolean flags the active, group, alert, alarm and
                // editable settings.
                geofence.setArea(item.getCoordinates());
                geofence.setProximity(item.getRank());
                geofence.setActive(item.isPending());
                geofence.setDynamicGroup(item.isBlocked());
                geofence.setAlertOnEnter(item.isFavorite());
                geofence.setAlertOnLeave(item.isArchived());
                geofence.setAlarm(item.isOnline());
                geofence.setEditable(item.isVisible());
                entity = geofence;
            } else {
                continue;
            }
            entity.setId(idOf(item.getJid()));
            entity.setType(item.getName());
            entity.setDisplayName(item.getDisplayName());
            entity.setDescription(item.getDescription());
            entity.setCreatedBy(item.getCreatedBy());
            entity.setCreatorId(item.getCreatorId());
            entity.setColor(item.getColor());
            // The item's count becomes the entity's severity.
            entity.setSeverity(item.getCount());
            // The organization id comes from login, not from the item.
            entity.setOrganizationId(orgId);
            // Entities are keyed by id, so a later item with the same id replaces an earlier one.
            entities.put(entity.getId(), entity);
        }
        if (fullReload || !entities.isEmpty()) {
            EventBusManager.get(EventBusType.XMPP).post(new MapExtendedDataEvent(fullReload, entities));
        }
    }

    private void postSensors(Collection<ExtendedRosterPacket.RosterItem> items) {
        List<Sensor> sensors = new ArrayList<>();
        for (ExtendedRosterPacket.RosterItem item : items) {
            if (!"sensor".equals(item.getName())) continue;
            Sensor sensor = new Sensor();
            // Sensor ids are lower-cased: local part Temp01 gives temp01.
            sensor.setId(idOf(item.getJid()).toLowerCase());
            sensor.setName(item.getDisplayName());
            sensor.setType(item.getOffice());
            sensor.setUnit(item.getKind());
            sensors.add(sensor);
        }
        if (!sensors.isEmpty()) EventBusManager.get(EventBusType.XMPP).post(new SensorsAddedEvent(sensors));
    }

    /**
     * Enters the group's chat room under the user's display name, so its messages and members'
     * presences arrive.
     */
    public void joinGroup(String groupId) {
        worker.execute(() -> {
            if (!isConnectedAndAuthenticated()) return;
            try {
                MultiUserChat muc = MultiUserChatManager.getInstanceFor(connection)
                        .getMultiUserChat(JidCreate.entityBareFrom(groupId + "@" + CONFERENCE_DOMAIN));
                // A room already joined is left alone, so its participant listener is not added
                // twice.
                if (muc.isJoined()) return;
                muc.addParticipantListener(presence -> {
                    Resourcepart nick = presence.getFrom().getResourceOrNull();
                    MUCUser mucUser = MUCUser.from(presence);
                    // The member id is the local part of the real JID when the room reveals it,
                    // and otherwise the room nickname.
                    String member = mucUser != null && mucUser.getItem() != null && mucUser.getItem().getJid() != null
                            ? idOf(mucUser.getItem().getJid()) : (nick == null ? null : nick.toString());
                    if (member == null) return;
                    EventBusManager.get(EventBusType.XMPP).post(new GroupMemberPresenceUpdateEvent(
                            Collections.singletonList(new GroupMemberPresenceUpdate(member, toPresence(presence)))));
                });
                // The nickname is the user's id, and history is asked for from 24 hours back:
                // 24*60*60*1000 = 86,400,000 ms before now.
                muc.join(muc.getEnterConfigurationBuilder(Resourcepart.from(getUserId()))
                        .requestHistorySince(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000L)).build());
            } catch (Exception e) {
                Logger.warnWithThrowable(logger, "joinGroup(): failed", e);
            }
        });
    }

    ///////////
    // organization profile and stored settings
    ///////////

    public OrganizationProfile getOrganizationProfile() {
        return organizationProfile;
    }

    private void onOrganizationProfile(Stanza stanza) {
        // The name and namespace must match the provider registered in the static block, or no
        // element is found.
        OrganizationProfileElement element = (OrganizationProfileElement) stanza.getExtension("OrganizationPorfile", "pelberen:org:details");
        if (element == null) return;
        // Replaces the held profile, so getOrganizationProfile returns the latest one received.
        organizationProfile = new OrganizationProfile(element.getPttTime(), element.getDefaultLocation());
        EventBusManager.getDefault().post(new OrganizationProfileEvent(organizationProfile));
    }

    /**
     * The settings the user stored on the server (the PEP node of UserSettingsManager), or null.
     */
    public UserSettingsExtensionElement getUserSettings() {
        if (!isConnectedAndAuthenticated()) return null;
        // A blocking call on the caller's thread.
        return UserSettingsManager.getInstanceFor(connection).fetchSettings(connection.getUser().asBareJid());
    }

    public boolean saveUserSettings(UserSettingsExtensionElement settings) {
        if (!isConnectedAndAuthenticated()) return false;
        try {
            // Any failure gives false, the same result as when not connected.
            return UserSettingsManager.getInstanceFor(connection).publishSettings(connection.getUser().asBareJid(), settings);
        } catch (Exception e) {
            Logger.warnWithThrowable(logger, "saveUserSettings(): failed", e);
            return false;
        }
    }

    ///////////
    // sensors pubsub node
    ///////////

    /**
     * Subscribes to the node with the listener, now when connected and after every later login,
     * once per connection.
     */
    public void registerNodeAsync(String node, ItemEventListener<PayloadItem<?>> listener) {
        // The listener is stored before subscribing, so later logins restore it even when this
        // first attempt finds no connection.
        nodeListeners.put(node, listener);
        worker.execute(() -> subscribeNode(node, listener));
    }

    /**
     * Called when sensor notifications are switched off: the node's listener and subscription are
     * dropped.
     */
    public void registerNodeLater(String node, ItemEventListener<PayloadItem<?>> listener) {
        // Removed first, so the next login does not subscribe the node again even if the
        // unsubscribe below fails.
        nodeListeners.remove(node);
        worker.execute(() -> {
            if (!isConnectedAndAuthenticated()) return;
            try {
                LeafNode leaf = PubSubManager.getInstanceFor(connection).getLeafNode(node);
                leaf.removeItemEventListener(listener);
                // Dropping the connection record lets a later registerNodeAsync subscribe again on
                // the same connection.
                nodesConnections.remove(node);
                leaf.unsubscribe(connection.getUser().asBareJid().toString());
            } catch (Exception e) {
                Logger.warnWithThrowable(logger, "node not left: " + node, e);
            }
        });
    }

    private void subscribeNode(String node, ItemEventListener<PayloadItem<?>> listener) {
        // The check compares connection objects; Smack's automatic reconnect keeps the same
        // object, so a node is not subscribed again after a reconnect, only after a new connect.
        if (!isConnectedAndAuthenticated() || nodesConnections.get(node) == connection) return;
        try {
            LeafNode leaf = PubSubManager.getInstanceFor(connection).getLeafNode(node);
            leaf.addItemEventListener(listener);
            nodesConnections.put(node, connection);
            leaf.subscribe(connection.getUser().asBareJid());
        } catch (Exception e) {
            Logger.warnWithThrowable(logger, "node not joined: " + node, e);
        }
    }

    ///////////
    // chat
    ///////////

    /**
     * A text with a location, to a person or a group room. Returns the stanza id, or null when not
     * sent.
     */
    public String sendLocationMessage(boolean isGroupChat, String toJid, String text, String threadId, Location location, boolean splash, boolean forward) {
        // Every public send method ends in send; the parts a variant does not use are passed as
        // null or false.
        return send(isGroupChat, toJid, text, threadId, location, splash, forward, null, null);
    }

    public String sendMucMessageWithLocation(String toJid, String text, Location location, String threadId, boolean forward, OutOfBandData oob) {
        return send(true, toJid, text, threadId, location, false, forward, oob, null);
    }

    public String sendMessageIfConnected(String toJid, String text, String threadId, boolean forward, Location location, OutOfBandData oob) {
        return send(false, toJid, text, threadId, location, false, forward, oob, null);
    }

    /**
     * An interaction: its data (JSON) with an optional text and attachment.
     */
    public String sendMessage(String data, String text, String contactId, ChatAttachment attachment) {
        OutOfBandData oob = null;
        if (attachment != null && attachment.getDownloadUrl() != null) {
            // The download URL serves as both the URL and the description, and the receiver's
            // toXmppMessage takes the description as the file name.
            oob = new OutOfBandData.Builder().setUrl(attachment.getDownloadUrl()).setDesc(attachment.getDownloadUrl()).build();
        }
        return send(false, contactId, text, null, null, false, false, oob, data);
    }

    /**
     * An attachment message: the file's URL and details as out-of-band data, with the sender's
     * location.
     */
    public String sendFile(boolean isGroupChat, String jid, ExtendLocation location, ChatMessage message) {
        ChatAttachment attachment = message.getChatAttachment();
        if (attachment == null) return null;
        String url = attachment.getDownloadUrl() != null ? attachment.getDownloadUrl() : Uri.fromFile(new java.io.File(attachment.getPath())).toString();
        OutOfBandData oob = new OutOfBandData.Builder().setUrl(url).setDesc(attachment.getFileName())
                .setSize(attachment.getAttachmentSize()).setDuration(attachment.getDuration())
                .setMediaWidth(attachment.getMediaWidth()).setMediaHeight(attachment.getMediaHeight()).build();
        return send(isGroupChat, jid, message.getMessage(), message.getThreadId(), location, message.isSplash(), message.getIsForward(), oob, null);
    }

    private String send(boolean group, String to, String text, String threadId, Location location, boolean splash, boolean forward,
                        OutOfBandData oob, String data) {
        // Returns null without sending when offline or when there is no recipient.
        if (!isConnectedAndAuthenticated() || TextUtils.isEmpty(to)) return null;
        try {
            // A bare id gets the conference domain for a group and the server's domain otherwise:
            // u123 in a one-to-one chat becomes u123 at the service domain.
            String address = to.contains("@") ? to : to + "@" + (group ? CONFERENCE_DOMAIN : connection.getXMPPServiceDomain());
            MessageBuilder builder = connection.getStanzaFactory().buildMessageStanza()
                    .to(JidCreate.from(address))
                    .ofType(group ? Message.Type.groupchat : Message.Type.chat);
            if (text != null) builder.setBody(text);
            if (threadId != null) builder.setThread(threadId);
            if (location != null) builder.addExtension(GeoLocationConverter.toGeoLocation(new ExtendLocation(location)));
            if (oob != null) builder.addExtension(oob);
            if (splash) builder.addExtension(StandardExtensionElement.builder("splash", MESSAGE_NAMESPACE).build());
            if (forward) builder.addExtension(StandardExtensionElement.builder("forward", MESSAGE_NAMESPACE).build());
            if (data != null) builder.addExtension(StandardExtensionElement.builder("data", INTERACTION_NAMESPACE).setText(data).build());
            // Every message is marked as markable, so the receiver can send displayed markers
            // back.
            builder.addExtension(org.jivesoftware.smackx.chat_markers.element.ChatMarkersElements.MarkableExtension.INSTANCE);
            Message message = builder.build();
            connection.sendStanza(message);
            // Receipts and markers that arrive later name this stanza id, which lets callers match
            // them to the message.
            return message.getStanzaId();
        } catch (Exception e) {
            Logger.warnWithThrowable(logger, "send(): failed", e);
            return null;
        }
    }

    /**
     * Messages with the contact or group before the date, oldest first, at most limit of them.
     */
    public List<XmppMessage> queryHistory(String jid, Date before, int limit) {
        if (!isConnectedAndAuthenticated()) return null;
        try {
            // A group queries the room's archive; a one-to-one chat queries the user's archive
            // filtered to the contact.
            boolean group = contactsService.getContact(jid) instanceof Group;
            MamManager mam = group
                    ? MamManager.getInstanceFor(MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(JidCreate.entityBareFrom(jid + "@" + CONFERENCE_DOMAIN)))
                    : MamManager.getInstanceFor(connection);
            // queryLastPage with limitResultsBefore fetches the newest page before the date,
            // holding at most limit messages.
            MamManager.MamQueryArgs.Builder args = MamManager.MamQueryArgs.builder().limitResultsBefore(before).setResultPageSize(limit).queryLastPage();
            if (!group) args.limitResultsToJid(jidOf(jid));
            List<XmppMessage> result = new ArrayList<>();
            for (Message message : mam.queryArchive(args.build()).getMessages()) {
                XmppMessage xmppMessage = toXmppMessage(message);
                // Archived stanzas without a body, an attachment or a location are skipped, so
                // fewer than limit messages can come back.
                if (xmppMessage != null) result.add(xmppMessage);
            }
            return result;
        } catch (Exception e) {
            Logger.warnWithThrowable(logger, "queryHistory(): failed", e);
            return null;
        }
    }

    private void onMessage(Stanza stanza) {
        Message message = (Message) stanza;
        // A task comes as the message's subject, in JSON (Smack parses the subject itself: a provider of its own for it
        // made every message with a subject, such as a chat room's, close the connection).
        TaskEntity task = null;
        try {
            // Every message's subject goes through Gson: a null subject gives null, and a subject
            // that does not parse as a task throws and is logged.
            task = new Gson().fromJson(message.getSubject(), TaskEntity.class);
        } catch (RuntimeException e) {
            Logger.error(logger, "Failed to parse task: " + e.getMessage());
        }
        // The type check comes after this step, so a task is saved even from an error message.
        if (task != null && groupService != null) groupService.saveTask(task);
        // Apart from the task above, error stanzas are dropped.
        if (message.getType() == Message.Type.error) return;
        XmppMessage xmppMessage = toXmppMessage(message);
        if (xmppMessage == null) return;
        EventBusManager.get(EventBusType.XMPP).post(new ChatMessagesEvent(Collections.singletonList(xmppMessage)));
    }

    /**
     * A message with a text, an attachment or a location; null for anything else (chat states,
     * markers, receipts).
     */
    private XmppMessage toXmppMessage(Message message) {
        OutOfBandData oob = (OutOfBandData) message.getExtension("x", "jabber:x:oob");
        GeoLocation geo = message.getExtension(GeoLocation.class);
        // Chat states, markers and receipts carry none of the three, so they end here as null.
        if (message.getBody() == null && oob == null && geo == null) return null;
        XmppMessage result = new XmppMessage();
        result.setMessageId(message.getStanzaId());
        result.setMessage(message.getBody());
        result.setThreadId(message.getThread());
        result.setDate(dateOf(message));
        result.setSplash(message.hasExtension("splash", MESSAGE_NAMESPACE));
        result.setForward(message.hasExtension("forward", MESSAGE_NAMESPACE));
        if (geo != null && geo.getLat() != null && geo.getLon() != null) result.setLocation(GeoLocationConverter.toExtendLocation(geo));
        if (message.getType() == Message.Type.groupchat) {
            // A group message comes from room@conference/nick: the room's local part is the group
            // id, and the nickname is the sender.
            result.setGroupId(idOf(message.getFrom()));
            Resourcepart nick = message.getFrom().getResourceOrNull();
            result.setFrom(nick == null ? null : nick.toString());
            // Own messages echoed by the room are recognized by a nickname equal to the user id,
            // which is the nickname joinGroup uses.
            result.setOutgoing(TextUtils.equals(result.getFrom(), getUserId()));
        } else {
            String from = idOf(message.getFrom());
            result.setOutgoing(TextUtils.equals(from, getUserId()));
            result.setFrom(result.isOutgoing() ? getUserId() : from);
            // For a message sent by this user, such as an archived one, the recipient's id is kept
            // as the destination.
            if (result.isOutgoing() && message.getTo() != null) result.setDestination(idOf(message.getTo()));
        }
        if (oob != null) {
            result.setDownloadUrl(oob.getUrl());
            result.setPlaybackUrl(oob.getPlaybackUrl());
            result.setVideoThumbnailUrl(oob.getThumbnailUrl());
            result.setFileName(oob.getDesc());
            result.setAttachmentSize(oob.getSize());
            result.setAttachmentDuration(oob.getDuration());
            result.setMediaWidth(oob.getMediaWidth());
            result.setMediaHeight(oob.getMediaHeight());
            result.setExpiration(oob.getExpiration());
            // A destination inside the out-of-band data replaces the one taken from the to
            // address.
            if (!TextUtils.isEmpty(oob.getDestination())) result.setDestination(oob.getDestination());
            String name = oob.getDesc() != null ? oob.getDesc() : oob.getUrl();
            // The type comes from the text after the last dot of the description, or of the URL:
            // report.pdf gives pdf, and with no dot lastIndexOf gives -1, so the whole name is
            // used.
            result.setChatAttachmentType(name == null ? null : com.pelberen.sdk.models.chat.ChatAttachmentType.fromString(name.substring(name.lastIndexOf('.') + 1)));
        }
        return result;
    }

    ///////////
    // helpers
    ///////////

    private static Date dateOf(Message message) {
        Date delayed = DelayInformationManager.getDelayTimestamp(message);
        // Delayed messages keep the time in their delay element; live ones get the arrival time.
        return delayed != null ? delayed : new Date();
    }

    private static String markerId(Message message) {
        org.jivesoftware.smackx.chat_markers.element.ChatMarkersElements.DisplayedExtension displayed =
                org.jivesoftware.smackx.chat_markers.element.ChatMarkersElements.DisplayedExtension.from(message);
        // When a message carries both, the displayed marker wins.
        if (displayed != null) return displayed.getId();
        org.jivesoftware.smackx.chat_markers.element.ChatMarkersElements.ReceivedExtension received =
                org.jivesoftware.smackx.chat_markers.element.ChatMarkersElements.ReceivedExtension.from(message);
        return received == null ? null : received.getId();
    }

    private static String idOf(Jid jid) {
        if (jid == null) return null;
        return jid.getLocalpartOrNull() != null ? jid.getLocalpartOrNull().toString() : jid.asBareJid().toString();
    }

    private Jid jidOf(String id) throws org.jxmpp.stringprep.XmppStringprepException {
        // The domain comes from the connection, so this needs one; every caller checks the
        // connection first.
        return JidCreate.bareFrom(id.contains("@") ? id : id + "@" + connection.getXMPPServiceDomain());
    }

    private static Presence toPresence(org.jivesoftware.smack.packet.Presence presence) {
        Presence result = new Presence();
        // Any unavailable stanza maps to Disconnected, away and xa both map to Away, and any other
        // mode maps to Connected.
        if (!presence.isAvailable()) {
            result.setPresenceType(PresenceType.Disconnected);
        } else if (presence.getMode() == org.jivesoftware.smack.packet.Presence.Mode.dnd) {
            result.setPresenceType(PresenceType.Dnd);
        } else if (presence.getMode() == org.jivesoftware.smack.packet.Presence.Mode.xa || presence.getMode() == org.jivesoftware.smack.packet.Presence.Mode.away) {
            result.setPresenceType(PresenceType.Away);
        } else {
            result.setPresenceType(PresenceType.Connected);
        }
        return result;
    }
}
