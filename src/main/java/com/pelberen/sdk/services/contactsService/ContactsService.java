/*
 * Keeps the in-memory roster of users, groups and cameras for the signed-in account, mirrors it
 * into a local contacts database, and publishes each change as an event on the event bus. Roster
 * events (load, add, remove, presence, update, extended data) arrive through EventBus subscribers.
 * Adds, removes, extended data and single-contact saves are posted to a private HandlerThread; the
 * other events run on the thread that delivers them. The users, groups and cameras lists and the
 * id map contactsById are changed together under lock, while the self user is kept apart and built
 * from account events. onCreateService must run before start, which opens the DAO, starts the
 * worker thread and loads stored contacts.
 */
package com.pelberen.sdk.services.contactsService;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.pelberen.sdk.http.RetrofitManager;
import com.pelberen.sdk.models.LogModel;
import com.pelberen.sdk.models.UserPresenceUpdateModel;
import com.pelberen.sdk.models.contacts.AddHockGroup;
import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.Permission;
import com.pelberen.sdk.models.contacts.RoleModel;
import com.pelberen.sdk.models.contacts.TaskGroup;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.presence.GroupMemberPresenceUpdate;
import com.pelberen.sdk.models.presence.Presence;
import com.pelberen.sdk.models.presence.PresenceType;
import com.pelberen.sdk.models.presence.PelbeRenPresence;
import com.pelberen.sdk.models.userProfile.Account;
import com.pelberen.sdk.models.userProfile.UserExtendedData;
import com.pelberen.sdk.services.chatService.SqlCipherHelper;
import com.pelberen.sdk.services.xmpp.XmppService;

import app.presence.ContactBatch;
import app.presence.ContactLists;
import app.presence.ContactRoster;
import app.presence.GroupCount;
import app.presence.GroupPresenceList;
import app.presence.IdSet;
import app.presence.PresenceSnapshot;

import app.util.EqualityUtils;
import app.util.EventBusManager;
import app.util.LocationUtils;
import app.util.SipUriUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import app.login.UserSettingsSyncManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.core.PermissionChecker;
import app.core.SettingsStore;

import app.call.VoipService;

import app.contacts.ContactListView;

import app.network2.ApiCallback;
import app.network2.ApiResponse;

import app.session.AccountHolder;

import app.events.AccountChangedEvent;
import app.events.UserNameEvent;

import app.taskgroup.TaskGroupRemovedEvent;

import app.roster.ContactsAddEvent;
import app.roster.ContactsLoadedEvent;
import app.roster.ContactsRefreshEvent;
import app.roster.ContactsRemoveEvent;
import app.roster.ContactsUpdateEvent;
import app.roster.GroupMemberPresenceUpdateEvent;
import app.roster.ContactsPresenceUpdateEvent;
import app.roster.UserExtendedDataListEvent;
import app.roster.UserExtendedDataMapEvent;

public class ContactsService {

    /**
     * Used by onCreateService to read the database passphrase and to open the contacts database.
     */
    Context context;
    SettingsStore serviceHelper;
    // dependencies
    PermissionChecker sdkConfig;

    /**
     * addContacts asks it to join each newly added group by id.
     */
    XmppService xmppService;
    /**
     * Backend access. setMute makes a blocking call on it for groups, and the first
     * ContactsLoadedEvent fetches the server mute list through it.
     */
    RetrofitManager retrofitManager;
    /**
     * Set in onCreateService. start dereferences it, so calling start before onCreateService
     * throws NullPointerException.
     */
    private ContactDbHelper dbHelper = null;
    /**
     * DAO taken from dbHelper in start and null until then. Every load, save and delete goes
     * through it.
     */
    private ContactListView contactStorage = null;
    /**
     * Makes start run only once. reset does not clear it, so calling start after reset neither
     * restarts the thread nor reloads from storage.
     */
    private boolean started = false;
    private boolean contactsLoaded = false;
    /**
     * setMuteAll and setMuteAndSave notify it for each contact whose mute change succeeded.
     */
    VoipService muteNotifier;
    /**
     * Asked to sync mutes after mute changes, and to sync the pinned home after a single non-batch
     * pin change.
     */
    UserSettingsSyncManager stateNotifier;
    /**
     * Domain from the account settings, used with the self id to build the self SIP uri. It is
     * empty when the settings are null.
     */
    private String registerDomain = "";
    /**
     * The signed-in user. It is never put in contactsById; getContact checks it first.
     */
    private User selfUser = null;
    private static final Logger logger = LoggerFactory.getLogger("ContactsService");
    /**
     * Guards contactsById and the users, groups and cameras lists. rebuildRoles holds it while it
     * reads the users list.
     */
    private final Object lock = new Object();
    /**
     * addContacts, removeContacts, replaceContacts and loadFromStorage change these lists and the
     * map together, so a listed contact is reachable by its id.
     */
    private ArrayList<Group> groups = new ArrayList<>();
    private ArrayList<User> users = new ArrayList<>();
    private ArrayList<Camera> cameras = new ArrayList<>();
    /**
     * As with any ConcurrentHashMap, a null id or null value makes put or get throw
     * NullPointerException.
     */
    private ConcurrentHashMap<String, Contact> contactsById = new ConcurrentHashMap<>();
    /**
     * Started once by start. handler stays null until then, so any asynchronous post made before
     * start fails.
     */
    private HandlerThread handlerThread = new HandlerThread("SdkContactsService-Thread");
    private Hashtable<String, Runnable> expiryRunnables = new Hashtable<>();
    /**
     * Replaced as a whole by rebuildRoles. It maps each role name held by a user to a RoleModel
     * summary.
     */
    private Hashtable<String, RoleModel> roles = new Hashtable<>();
    /**
     * Filled from stored favorite flags on load, and entries are dropped when their contact is
     * removed.
     */
    private ArrayList<String> favoriteIds = new ArrayList<>();
    /**
     * Ordered ids of pinned contacts. getPinnedIds hands out this list itself, not a copy.
     */
    private ArrayList<String> pinnedIds = new ArrayList<>();
    /**
     * With 3 ids already pinned, setPinned(id, true) returns false. This also happens for an id
     * that is already pinned, because the cap is checked before membership.
     */
    private int maxPinned = 3;
    /**
     * Holds at most one notification timer per ad hoc group id. scheduleExpiry stores timers here
     * and cancelExpiryTimer removes them.
     */
    private Hashtable<String, Timer> expiryTimers = new Hashtable<>();
    /**
     * Static, so it is shared by all instances; onCreateService sets its time zone to UTC.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The numbers of minutes before an ad hoc group's expiry at which its timer posts a GroupCount
     * notice.
     */
    private int[] expiryAlertMinutes = {5, 15};
    /**
     * Stays true until the first server mute list is applied or comes back empty, and reset sets
     * it back to true. While it is true, copyContactState does not copy the old mute flag onto
     * groups.
     */
    private boolean awaitingMuteSync = true;
    /**
     * Ids muted on the server, held only between the fetch and applyPendingMutes, which sets this
     * back to null.
     */
    private HashSet<String> pendingMuteIds;
    /**
     * Bound to handlerThread's looper in start.
     */
    private Handler handler;

    ///////////
    // Properties / getters / setters
    ///////////

    public boolean isReadOnlyGroup(Contact contact) {
        // Only a group that is broadcast-only and where this user is not an admin counts as
        // read-only. Users and cameras always give false.
        return (contact instanceof Group &&
                contact.isGroupOnlyBroadcast() &&
                !contact.isGroupAdmin());
    }

    /**
     * Compares the given string with the string forms of three Permission values. A null
     * permission throws NullPointerException.
     */
    public boolean isSatellitePermission(String permission) {
        return permission.equals(Permission.satelliteOneWay.toString()) ||
                permission.equals(Permission.satelliteTwoWay.toString()) ||
                permission.equals(Permission.satellite.toString());
    }

    /**
     * Empties the in-memory roster and the pin and favorite lists only. Storage, selfUser and
     * expiry timers are left as they are, and lock is not taken here.
     */
    public void clearContacts() {
        contactsById.clear();
        cameras.clear();
        users.clear();
        groups.clear();
        favoriteIds.clear();
        pinnedIds.clear();
    }

    public void clearSelfUser() {
        selfUser = null;
    }

    private Account account;

    public Account getAccount() {
        return account;
    }

    /**
     * Returns a shallow clone: callers can change the returned list freely, but they share the
     * Camera objects with this service.
     */
    public List<Camera> getCameras() {
        return (List<Camera>) cameras.clone();
    }

    /**
     * A null or empty id gives null. The self id is matched without regard to case, but roster ids
     * are matched exactly.
     */
    public Contact getContact(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        if (selfUser != null && selfUser.getId().equalsIgnoreCase(id)) {
            return selfUser;
        } else return contactsById.get(id);
    }

    public List<Group> getGroups() {
        return (List<Group>) groups.clone();
    }

    /**
     * Unlike getContact, this match is exact and case-sensitive. A null or empty id on either side
     * gives false.
     */
    public boolean isSelf(Contact contact) {
        if (contact != null && contact.getId() != null && !contact.getId().isEmpty()) {
            if (selfUser != null && selfUser.getId() != null && !"".equals(selfUser.getId())) {
                return contact.getId().equals(selfUser.getId());
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Builds a new list of groups that support messages on each call, and reads groups without
     * taking lock.
     */
    public List<Group> getMessageGroups() {
        List<Group> messageGroups = new ArrayList<>();
        if (groups != null && !groups.isEmpty()) {
            for (Group group : groups) {
                if (group.isMessageSupport()) {
                    messageGroups.add(group);
                }
            }
        }
        return messageGroups;
    }

    /**
     * Scans every contact in the map, so the order of the result follows the map's iteration
     * order.
     */
    public ArrayList<String> getMutePttIds() {
        ArrayList<String> ids = new ArrayList<String>();
        for (Contact contact : contactsById.values()) {
            if (contact.isMutePtt()) {
                ids.add(contact.getId());
            }
        }
        return ids;
    }

    public User getSelfUser() {
        return selfUser;
    }

    /**
     * Returns the live list, so callers see later changes and any change they make affects pin
     * handling.
     */
    public ArrayList<String> getPinnedIds() {
        return pinnedIds;
    }

    public List<User> getUsers() {
        return (List<User>) users.clone();
    }


    ///////////
    // service lifecycle
    ///////////

    public void start() {
        // The early return keeps handlerThread.start from running twice, which would throw.
        if (started) {
            return;
        }

        contactStorage = dbHelper.contactDao();

        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        started = true;
        // Loads stored contacts on the caller's thread and posts them before start returns.
        initContacts();
    }

    /**
     * Drops the roster, refreshes storage and clears the self user. It also re-arms the one-time
     * server mute sync, so the next ContactsLoadedEvent fetches mutes again. The worker thread and
     * the started flag are left as they are.
     */
    public void reset() {
        clearContacts();
        releaseStorage();
        clearSelfUser();
        awaitingMuteSync = true;
        pendingMuteIds = null;
    }


    ///////////
    // Actions
    ///////////
    public boolean setMute(String contactId, boolean mute) {
        if (contactId == null) {
            com.pelberen.sdk.common.logging.Logger.warn(logger, String.format("setMute(%s) was called with null contactId!", mute));
            return false;
        }

        if (contactsById == null) {
            return false;
        }

        com.pelberen.sdk.common.logging.Logger.debug(logger, String.format("setMute %s, for contact %s", mute, contactId));

        // An unknown id is logged as an error and returns false without changing anything.
        if (contactsById.get(contactId) == null) {
            com.pelberen.sdk.common.logging.Logger.error(logger, String.format("setMute failed to find contact %s", contactId));
            return false;
        }

        Contact contact = contactsById.get(contactId);

        if (contact == null) {
            return false;
        }

        // For a group, the backend is called on the current thread and must return a body of true.
        // Any other result leaves the local flag as it was and returns false.
        if (contact instanceof Group) {
            ApiResponse<Boolean> result = retrofitManager.setMute(contact, mute);

            if (result == null || result.getBody() == null || !result.getBody()) {
                com.pelberen.sdk.common.logging.Logger.error(logger, String.format("setMute for contact %s failed, retrofitManager error", contactId));
                return false;
            }
        } // only groups are synced with the backend

        // Users and cameras skip the backend call and change only locally.
        contact.setMutePtt(mute);

        // Saved later on the worker thread; persistContact skips contacts marked local.
        persistContactAsync(contact);
        return true;
    }

    /**
     * Notifies muteNotifier only for ids that setMute accepted, then syncs once for the whole
     * batch, even when none succeeded. A null list throws NullPointerException.
     */
    public void setMuteAll(List<String> ids, boolean mute) {
        for (String id : ids) {
            if (setMute(id, mute)) {
                muteNotifier.setContactMuted(id, mute);
            }
        }

        stateNotifier.syncMutes();
    }

    /**
     * Single-contact form of setMuteAll. It notifies and syncs only when the change succeeded.
     */
    public boolean setMuteAndSave(String contactId, boolean mute) {
        boolean setMute = setMute(contactId, mute);

        if (setMute) {
            muteNotifier.setContactMuted(contactId, mute);
            stateNotifier.syncMutes();
        }

        return setMute;
    }

    public boolean setPinned(String contactId, boolean pinnedVal) {
        return setPinnedInternal(contactId, pinnedVal, false);
    }

    /**
     * With isBatch true, syncPinnedHome is skipped. setPinnedContacts relies on this and posts a
     * single IdSet for the whole batch.
     */
    public boolean setPinnedInternal(String contactId, boolean pinnedVal, boolean isBatch) {
        if (null == contactId || contactsById == null) {
            return false;
        }
        // The cap applies only to pinning; unpinning is never blocked.
        if (pinnedVal == true && pinnedIds.size() >= maxPinned) {
            return false;
        }
        Contact contact = contactsById.get(contactId);
        if (contact == null) {
            return false;
        }
        contact.setPinned(pinnedVal);
        // Keeps pinnedIds free of duplicates, while the contact's own flag is set again either
        // way.
        if (pinnedVal && !pinnedIds.contains(contactId)) {
            pinnedIds.add(contactId);
        } else if (!pinnedVal){
            pinnedIds.remove(contactId);
        }
        persistContactAsync(contact);
        if (!isBatch) {
            stateNotifier.syncPinnedHome();
        }
        return true;
    }

    /**
     * Makes pinnedIds match ids: it pins listed ids not yet pinned, then unpins pinned ids that
     * are not listed, and a null list unpins everything. For example, pinned [a, b] with ids [b,
     * c] pins c, unpins a and posts {a, c}. An id is added to changed even when setPinnedInternal
     * rejected it.
     */
    public void setPinnedContacts(List<String> ids) {
        HashSet<String> changed = new HashSet<String>();
        if (ids != null) {
            for ( String id : ids ) {
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                if (!pinnedIds.contains(id)) {
                    setPinnedInternal(id, true, true);
                    changed.add(id);
                }
            }
        }
        // Loops over a copy because setPinnedInternal removes entries from pinnedIds during the
        // loop.
        for ( String id : new ArrayList<String>(pinnedIds)) {
            if (ids == null || !ids.contains(id)) {
                setPinnedInternal(id, false, true);
                changed.add(id);
            }
        }
        if (changed.size() > 0) {
            EventBusManager.getDefault().post(new IdSet(changed));
        }
    }


    ///////////
    // events
    ///////////

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEvent(AccountChangedEvent event) {
        // Sticky and asynchronous, so it also runs on registration when an event was posted
        // earlier. New settings set the domain: with no self user yet, a placeholder with an empty
        // id is created, otherwise the existing id is rebuilt into a SIP uri. Null settings clear
        // only the domain.
        if (event.getNewSettings() != null) {
            registerDomain = event.getNewSettings().getRegisterDomain();
            if (selfUser == null) {
                selfUser = new User();
                selfUser.setId("");
            } else {
                selfUser.setUri(SipUriUtils.buildUri(selfUser.getId(), registerDomain, true, false));
            }
        } else {
            registerDomain = "";
        }
    }

    /**
     * Must run before start. It registers this service on the event bus, passes the Contacts.db
     * name and passphrase to SqlCipherHelper, opens the database and sets the shared date format
     * to UTC.
     */
    protected void onCreateService() {
        // Registering first means sticky account events can be handled before dbHelper is set.
        // Those handlers touch only selfUser and registerDomain.
        EventBusManager.registerAll(this);
        String password = SqlCipherHelper.getDatabasePassphrase(context);
        SqlCipherHelper.encryptDatabase(context, "Contacts.db", password);

        dbHelper = ContactDbHelper.Companion.getDatabase(context);

        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Sets the self id from the user name. The uri is built only when a domain is already known;
     * if AccountChangedEvent arrives later, its else branch builds the uri.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEvent(UserNameEvent event) {
        if (event.getAccountSettings() != null) {
            if (selfUser == null) {
                selfUser = new User();
            }
            selfUser.setId(event.getAccountSettings().getUserName());
            if (!TextUtils.isEmpty(registerDomain)) {
                selfUser.setUri(SipUriUtils.buildUri(selfUser.getId(), registerDomain, true, false));
            }
        }
    }

    /**
     * Runs on the posting thread, which is the EventBus default. It overwrites every self field
     * from the account. The id is the userId with its uri parts stripped by SipUriUtils, the uri
     * is the full userId, and the id is also published to LogModel.myId.
     */
    @Subscribe
    public void onEvent(AccountHolder accountHolder) {
        if (accountHolder.getAccount() == null) {
            return;
        }
        account = accountHolder.getAccount();
        if (null == selfUser) {
            selfUser = new User();
        }
        selfUser.setId(SipUriUtils.stripUri(accountHolder.getAccount().getUserId(), true, true));
        selfUser.setUri(accountHolder.getAccount().getUserId());
        selfUser.setDisplayName(accountHolder.getAccount().getDisplayName());
        selfUser.setRole(accountHolder.getAccount().getRole());
        selfUser.setColor(accountHolder.getAccount().getColor());
        selfUser.setDepartment(accountHolder.getAccount().getDepartmentName());
        selfUser.setShortCode(accountHolder.getAccount().getShortCode());
        selfUser.setImage(accountHolder.getAccount().getUserPicture());
        selfUser.setInfo(accountHolder.getAccount().getInfo());
        selfUser.setPhone(accountHolder.getAccount().getPhoneNumber());
        selfUser.setEmail(accountHolder.getAccount().getEmail());
        LogModel.myId = selfUser.getId();
    }

    // Methods taking async events from elsewhere in the SDK and posting to our handler, with appropriate logic

    private void postAddContacts(final ArrayList<User> users, final ArrayList<Group> groups, final ArrayList<Camera> cameras) {
        // The caller returns before the contacts are in the map; the merge runs later on the
        // worker thread.
        handler.post(() -> addContacts(users, groups, cameras));
    }

    /**
     * Merges incoming contacts without replacing ones that count as present. It posts one
     * ContactLists event that holds only the additions, then stores them. Null lists are skipped.
     */
    private void addContacts(ArrayList<User> newUsers, ArrayList<Group> newGroups, ArrayList<Camera> newCameras) {
        List<User> addedUsers = new ArrayList<>();
        List<Group> addedGroups = new ArrayList<>();
        List<Camera> addedCameras = new ArrayList<>();

        synchronized (lock) {
            if (newUsers != null) {
                for (User contact : newUsers) {
                    // ConcurrentHashMap.contains tests values with equals, not keys, so whether a
                    // user counts as present depends on Contact.equals.
                    if (contactsById.contains(contact)) {
                        continue;
                    }

                    contactsById.put(contact.getId(), contact);
                    users.add(contact);
                    addedUsers.add(contact);
                }
            }

            if (newGroups != null) {
                for (Group group : newGroups) {

                    // an existing ad hoc group that is missing from the group list is re-added as it is
                    if ((this.contactsById.get(group.getId()) instanceof AddHockGroup) && !this.groups.contains(group)) {

                        // The stored ad hoc object is kept, so its expiry date and local state win
                        // over the incoming group. The continue also skips scheduling and joining.
                        AddHockGroup oldValue = (AddHockGroup) this.contactsById.get(group.getId());
                        this.contactsById.put(group.getId(), oldValue);
                        this.groups.add(oldValue);
                        addedGroups.add(oldValue);
                        continue;
                    }

                    if (this.contactsById.contains(group)) {
                        continue;
                    }

                    contactsById.put(group.getId(), group);
                    this.groups.add(group);
                    // scheduleExpiry looks the id up in the map, so the put must come first. It
                    // does nothing for groups that are not ad hoc.
                    scheduleExpiry(group.getId());
                    addedGroups.add(group);
                    // The join request is made while lock is held.
                    xmppService.joinGroup(group.getId());

                }
            }

            if (newCameras != null) {
                for (Camera camera : newCameras) {
                    if (this.contactsById.contains(camera)) {
                        continue;
                    }

                    contactsById.put(camera.getId(), camera);
                    this.cameras.add(camera);
                    addedCameras.add(camera);
                }
            }

        }
        if (addedUsers.size() > 0 || addedGroups.size() > 0 || addedCameras.size() > 0) {
            ContactLists event = new ContactLists(addedUsers, addedGroups, addedCameras);
            EventBusManager.getDefault().post(event);
        }

        // Stored on the worker thread, after listeners have already seen the event.
        ArrayList<Contact> toSave = new ArrayList<>();
        toSave.addAll(addedCameras);
        toSave.addAll(addedUsers);
        toSave.addAll(addedGroups);
        saveContacts(toSave);
    }

    /**
     * Runs on a background EventBus thread. The merge is only queued here, while rebuildRoles runs
     * at once and so reads the users list as it was before the queued add.
     */
    @Subscribe(priority = 10, threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ContactsAddEvent event) {
        synchronized (lock) {
            postAddContacts(event.users, event.groups, event.cameras);
            rebuildRoles();
        }
    }

    private void removeContactsAsync(final ArrayList<String> ids) {
        handler.post(() -> removeContacts(ids));
    }

    /**
     * Removes each known id from its type list, the pin and favorite lists and the map. Groups
     * also lose their expiry timer and any queued expiry runnable. Unknown ids are skipped in
     * memory but are still deleted from storage.
     */
    private void removeContacts(ArrayList<String> ids) {
        List<User> removedUsers = new ArrayList<>();
        List<Group> removedGroups = new ArrayList<>();
        List<Camera> removedCameras = new ArrayList<>();

        synchronized (lock) {
            for (String id : ids) {
                if (!contactsById.containsKey(id)) {
                    continue;
                }

                Contact contact = contactsById.get(id);

                if (contact instanceof Group) {
                    cancelExpiryTimer(contact.getId());
                    removedGroups.add((Group) contact);
                    groups.remove(contact);
                    if (handler != null && expiryRunnables.containsKey(contact.getId())) {
                        handler.removeCallbacks(expiryRunnables.get(contact.getId()));
                    }

                    // Checked inside the group branch, so a task group also gets the group cleanup
                    // above.
                    if (contact instanceof TaskGroup) {
                        EventBusManager.getDefault().post(new TaskGroupRemovedEvent(contact.getId()));
                    }
                } else if (contact instanceof User) {
                    removedUsers.add((User) contact);
                    users.remove(contact);
                } else if (contact instanceof Camera) {
                    removedCameras.add((Camera) contact);
                    cameras.remove(contact);
                }

                if (pinnedIds.contains(contact.getId())) {
                    pinnedIds.remove(contact.getId());
                }
                if (favoriteIds.contains(contact.getId())) {
                    favoriteIds.remove(contact.getId());
                }
                contactsById.remove(id);
            }
        }
        // Roles are rebuilt here, after the lists have changed, and only when something was
        // removed.
        if (removedGroups.size() > 0 || removedUsers.size() > 0 || removedCameras.size() > 0) {
            rebuildRoles();
            EventBusManager.getDefault().post(new ContactRoster(removedUsers, removedGroups, removedCameras));
        }

        // Every requested id is deleted from storage, including ids that were not in memory.
        deleteContacts(ids);
    }

    @Subscribe(priority = 10)
    public void onEvent(ContactsRemoveEvent event) {
        synchronized (lock) {
            removeContactsAsync(event.ids);
            rebuildRoles();
        }
    }

    /**
     * Swaps in a full new roster from a load. New contacts inherit local state from old objects
     * with the same id. It posts a ContactBatch holding the new lists and the contacts that
     * vanished, then queues a storage refresh.
     */
    private void replaceContacts(ArrayList<User> newUsers, ArrayList<Group> newGroups, ArrayList<Camera> newCameras) {
        // Snapshots are taken before lock is held, and the new lists are then adopted by
        // reference, not copied.
        ArrayList<User> oldUsers = (ArrayList<User>) users.clone();
        ArrayList<Group> oldGroups = (ArrayList<Group>) groups.clone();
        ArrayList<Camera> oldCameras = (ArrayList<Camera>) cameras.clone();
        List<String> idsToRefresh = new ArrayList<>();
        synchronized(lock)
        {
            // A copy of the whole map taken before any removal, used to carry presence over to the
            // new users.
            Hashtable<String, Contact> oldContacts = new Hashtable<>(contactsById);

            users = newUsers;
            groups = newGroups;
            cameras = newCameras;

            // Only ids listed in the old lists are removed, so map entries outside those lists
            // survive the swap.
            for (User u : oldUsers)
            {
                contactsById.remove(u.getId());
            }

            for (User u : newUsers)
            {
                contactsById.put(u.getId(), u);

                if (oldContacts.containsKey(u.getId()) && oldContacts.get(u.getId()) instanceof User) {
                    User oldContact = (User) oldContacts.get(u.getId());
                    // A connected old presence survives the reload. A disconnected one is replaced
                    // by the new contact's presence, while the PelbeRen presence is always
                    // carried over.
                    if (!oldContact.getPresence().isDisconnected()) {
                        u.setPresence(oldContact.getPresence());
                    }
                    u.setPelbeRenPresence(oldContact.getPelbeRenPresence());
                }
            }

            for (Group g : oldGroups)
            {
                // Old timers are cancelled before the new groups reschedule, so a group that stays
                // ends with one fresh timer.
                cancelExpiryTimer(g.getId());
                contactsById.remove(g.getId());
            }

            for (Group g : newGroups)
            {
                contactsById.put(g.getId(), g);
                scheduleExpiry(g.getId());
            }

            for (Camera c : oldCameras)
            {
                contactsById.remove(c.getId());
            }

            for (Camera c : newCameras)
            {
                contactsById.put(c.getId(), c);
            }

            // After this loop oldUsers holds only users whose id is gone from the map. For
            // example, old {a, b} and new {b, c}: b takes its state from old b, oldUsers ends as
            // {a}, and a is queued for deletion.
            for (Iterator<User> iterator = oldUsers.iterator(); iterator.hasNext(); ) {
                Contact oldC = iterator.next();
                // Contacts still present keep their local state and are dropped from the old list
                Contact current = contactsById.get(oldC.getId());
                if (current != null) {
                    // Overwrites the new object's profile, mute, pin and image fields with the old
                    // local values; later extended data can rewrite them.
                    copyContactState(current, oldC);
                    iterator.remove();
                }
                else {
                    idsToRefresh.add(oldC.getId());
                }
            }

            for (Iterator<Group> iterator = oldGroups.iterator(); iterator.hasNext(); ) {
                Contact oldC = iterator.next();
                // Contacts still present keep their local state and are dropped from the old list
                Contact current = contactsById.get(oldC.getId());
                if (current != null) {
                    copyContactState(current, oldC);
                    iterator.remove();
                }
                else {
                    idsToRefresh.add(oldC.getId());
                }
            }

            for (Iterator<Camera> iterator = oldCameras.iterator(); iterator.hasNext(); ) {
                Contact oldC = iterator.next();
                // Contacts still present keep their location and are dropped from the old list
                Camera current = (Camera)contactsById.get(oldC.getId());
                if (current != null) {
                    current.setLocation(((Camera) oldC).getLocation());
                    iterator.remove();
                }
                else {
                    idsToRefresh.add(oldC.getId());
                }
            }
        }
        // The event gets clones of the new lists and the trimmed old lists, which by now hold only
        // removed contacts.
        ContactBatch event = new ContactBatch((List<User>) users.clone(), (List<Group>) groups.clone(), (List<Camera>) cameras.clone(), oldUsers, oldGroups, oldCameras);
        EventBusManager.getDefault().post(event);
        handler.post(() -> refreshContacts(idsToRefresh));
    }

    /**
     * Writes every contact in the map, then deletes ids that vanished in the reload, skipping the
     * delete when there are none.
     */
    private void refreshContacts(List<String> ids) {
        saveContacts(new ArrayList<Contact>(contactsById.values()));
        if (ids.size() > 0) {
            deleteContacts(ids);
        }
    }

    @Subscribe(priority = 10)
    public void onEvent(ContactsLoadedEvent event) {
        // The first load since start or reset also fetches the server mute list. A null result
        // ends the wait, while a failure leaves awaitingMuteSync true, so the next load asks
        // again.
        synchronized (lock) {
            contactsLoaded = true;
            if (awaitingMuteSync) {
                retrofitManager.getStringList(new ApiCallback<List<String>>() {
                    @Override
                    public void onSuccess(ApiResponse<List<String>> result) {
                        if (result != null && result.getBody() != null) {
                            pendingMuteIds = new HashSet<String>(result.getBody());
                            // Ids are looked up in contactsById at the moment the callback runs.
                            applyPendingMutes();
                        } else {
                            awaitingMuteSync = false;
                        }
                    }
                    @Override
                    public void onFailure(Throwable t) {
                    }
                });
            }
            // replaceContacts takes lock again here, which works because Java monitors are
            // reentrant.
            replaceContacts(event.users, event.groups, event.cameras);
            rebuildRoles();
            prunePinnedIds();
        }
    }

    /**
     * Applies presence changes to users only, skipping unknown ids, non-users and unchanged
     * presences. The user's existing Presence object is changed in place, and a PresenceSnapshot
     * is posted even when nothing changed.
     */
    @Subscribe(priority = 10)
    public void onEvent(ContactsPresenceUpdateEvent event) {
        if (event.presences == null) {
            return;
        }

        Hashtable<String, UserPresenceUpdateModel> presenceUpdateModels = new Hashtable<>();

        synchronized (lock) {
            for (String id : event.presences.keySet()) {
                Contact contact = contactsById.get(id);

                if (contact == null || !(contact instanceof User)) {
                    continue;
                }

                User user = (User) contact;

                Presence newPresence = event.presences.get(id);

                // A null presence under a listed id throws NullPointerException out of the
                // handler.
                Objects.requireNonNull(newPresence);
                if (newPresence.equals(user.getPresence())) {
                    continue;
                }

                // Copied before the changes below so the model keeps the prior state.
                Presence previousPresense = user.getPresence().copy();

                // Statuses are replaced only when the new list is non-empty, while the type is
                // always taken from the new presence.
                if (!newPresence.getPresenceStatuses().isEmpty()) {
                    user.getPresence().setPresenceStatuses(newPresence.getPresenceStatuses());
                }
                user.getPresence().setPresenceType(newPresence.getPresenceType());
                // A user who is not connected gets an empty PelbeRenPresence if it has none.
                if (!user.getPresence().isConnected() && user.getPelbeRenPresence() == null) {
                    user.setPelbeRenPresence(new PelbeRenPresence());
                }

                presenceUpdateModels.put(id, new UserPresenceUpdateModel(user, user.getPresence(), previousPresense));
            }
        }

        EventBusManager.getDefault().post(new PresenceSnapshot(presenceUpdateModels));
        rebuildRoles();
    }

    /**
     * Passes on only updates whose member is not in the roster and drops the rest. Null entries
     * are skipped, event.updates must not be null, and the list is posted even when it is empty.
     */
    @Subscribe(priority = 10)
    public void onEvent(GroupMemberPresenceUpdateEvent event) {
        ArrayList<GroupMemberPresenceUpdate> missingUpdates = new ArrayList<GroupMemberPresenceUpdate>();
        for (GroupMemberPresenceUpdate update : event.updates) {
            if (update == null) {
                continue;
            }

            if (!contactsById.containsKey(update.getMemberId())) {
                missingUpdates.add(update);
            }
        }

        EventBusManager.getDefault().post(new GroupPresenceList(missingUpdates));
    }

    /**
     * Changes only the display name and video support of known contacts. It posts their ids if
     * there are any and saves them on the delivering thread.
     */
    @Subscribe
    public void onEvent(ContactsUpdateEvent event) {
        if (event.contacts == null) {
            return;
        }

        List<Contact> updated = new ArrayList<>();
        HashSet<String> ids = new HashSet<>();

        for (Contact updateContact : event.contacts) {
            if (updateContact == null) {
                continue;
            }

            Contact contact = contactsById.get(updateContact.getId());
            if (contact == null) {
                continue;
            }

            contact.setDisplayName(updateContact.getDisplayName());
            contact.setVideoSupport(updateContact.isVideoSupport());
            updated.add(contact);
            ids.add(updateContact.getId());
        }
        if (ids.size() > 0) {
            EventBusManager.getDefault().post(new IdSet(ids));
        }
        saveContacts(updated);
    }

    @Subscribe
    public void onEvent(UserExtendedDataMapEvent event) {
        if (null != event.getUserExtendedData()) {
            // The data is applied later on the worker thread, while rebuildRoles runs now, so the
            // rebuild sees roles from before this update.
            updateExtendedDataAsync(new ArrayList<UserExtendedData>(event.getUserExtendedData().values()));
            rebuildRoles();
        }
    }

    @Subscribe
    public void onEvent(UserExtendedDataListEvent event) {
        updateExtendedDataAsync(event.extendedData);
        rebuildRoles();
    }

    @Subscribe
    public void onEvent(ContactsRefreshEvent event) {
        rebuildRoles();
    }

    private void updateExtendedDataAsync(final ArrayList<UserExtendedData> userDataList) {
        handler.post(() -> applyExtendedData(userDataList));
    }

    /**
     * Rewrites a contact only when at least one compared field differs. Changed contacts are
     * stored and their ids posted as one IdSet. A null record returns at once: changes made for
     * earlier records stay in memory but are neither stored nor posted.
     */
    private void applyExtendedData(ArrayList<UserExtendedData> userDataList) {
        HashSet<String> ids = new HashSet<>();
        ArrayList<Contact> contacts = new ArrayList<>();

        for (UserExtendedData userData : userDataList) {
            if (null == userData) {
                return;
            }
            String contactId = userData.getUserId();
            Contact contact = contactsById.get(contactId);
            if (null == contact) {
                continue;
            }
            String newRole = userData.getUserRole();
            String newDepartment = userData.getDepartment();
            String newshortCode = userData.getShortCode();
            String newColor = userData.getColor();
            String newInfo = userData.getInfo();
            String newPhone = userData.getPhone();
            String newEmail = userData.getEmail();
            String newPushToAction = userData.getPushToAction();
            String newDisplayName = userData.getDisplayName();
            String permission = userData.getPermission();
            int newTime = userData.getPttTime();
            int newPriority = userData.getPriority();
            boolean newSecurityGroup = userData.isPttLocking();
            boolean onlyBroadCast = userData.isGroupOnlyBroadcast();
            boolean groupAdmin = userData.isGroupAdmin();

            // Location and uri are not part of this comparison; a camera's location and uri are
            // written only when another field differs.
            if (!EqualityUtils.areEqual(newRole, contact.getRole()) ||
                    !EqualityUtils.areEqual(newDepartment, contact.getDepartment()) ||
                    !EqualityUtils.areEqual(newshortCode, contact.getShortCode()) ||
                    !EqualityUtils.areEqual(newColor, contact.getColor()) ||
                    !EqualityUtils.areEqual(newInfo, contact.getInfo()) ||
                    !EqualityUtils.areEqual(newPushToAction, contact.getPushToAction()) ||
                    !EqualityUtils.areEqual(newDisplayName, contact.getDisplayName()) ||
                    !EqualityUtils.areEqual(permission, contact.getPermission()) ||
                    newTime != contact.getPttTime() ||
                    newPriority != contact.getPriority() ||
                    newSecurityGroup != contact.isEnabledPttLocking() ||
                    onlyBroadCast != contact.isGroupOnlyBroadcast() ||
                    groupAdmin != contact.isGroupAdmin() ||
                    !EqualityUtils.areEqual(newPhone, contact.getPhone()) ||
                    !EqualityUtils.areEqual(newEmail, contact.getEmail())) {
                // A null or empty value is stored as an empty string for most fields. Color is
                // stored as given, and an empty display name keeps the old name.
                contact.setRole(TextUtils.isEmpty(newRole) ? "" : newRole);
                contact.setDepartment(TextUtils.isEmpty(newDepartment) ? "" : newDepartment);
                contact.setShortCode(TextUtils.isEmpty(newshortCode) ? "" : newshortCode);
                contact.setColor(newColor);
                contact.setInfo(TextUtils.isEmpty(newInfo) ? "" : newInfo);
                contact.setPhone(TextUtils.isEmpty(newPhone) ? "" : newPhone);
                contact.setEmail(TextUtils.isEmpty(newEmail) ? "" : newEmail);
                contact.setPushToAction(!TextUtils.isEmpty(newPushToAction) ? newPushToAction : "");
                contact.setPermission(TextUtils.isEmpty(permission) ? "" : permission);
                contact.setPttTime(newTime);
                contact.setPriority(newPriority);

                if (!TextUtils.isEmpty(newDisplayName)) {
                    contact.setDisplayName(newDisplayName);
                }

                // Groups take the lock flag from the record, users always get true, and cameras
                // keep whatever they had.
                if (contact instanceof Group) {
                    contact.setEnabledPttLocking(newSecurityGroup);
                } else if (contact instanceof User) {
                    contact.setEnabledPttLocking(true);
                }


                // A non-empty push-to-action marks the user Connected.
                if (contact instanceof User && !TextUtils.isEmpty(newPushToAction)) {
                    ((User) contact).getPresence().setPresenceType(PresenceType.Connected);
                }

                if (contact instanceof Camera) {
                    ((Camera) contact).setLocation(LocationUtils.parseLocation(userData.getLocation()));
                    contact.setUri(userData.getUri());
                }

                contact.setGroupOnlyBroadcast(userData.isGroupOnlyBroadcast());
                contact.setGroupAdmin(userData.isGroupAdmin());
                ids.add(contact.getId());
                contacts.add(contact);
            }
        }
        // Runs on the worker thread without lock, and an empty list is passed through as well.
        contactStorage.updateAll(contacts);

        if (ids.size() > 0) {
            IdSet event = new IdSet(ids);
            EventBusManager.getDefault().post(event);
        }
    }

    /**
     * Called from the timer's thread. A GroupCount is posted only if the id still maps to a group.
     */
    private void postExpiryNotice(final String id, final int minutes) {
        Contact contact = getContact(id);
        if (contact instanceof Group) {
            EventBusManager.getDefault().post(new GroupCount((Group) contact, minutes));
        }
    }

    private void persistContactAsync(Contact contact) {
        handler.post(() -> persistContact(contact));
    }

    /**
     * Skips null contacts, contacts without an id and contacts marked local; the insert runs under
     * lock.
     */
    private void persistContact(Contact contact) {
        synchronized (lock) {
            if (contact == null || contact.getId() == null || contact.isLocal()) {
                return;
            }
            contactStorage.insert(contact);
        }
    }

    /**
     * Rebuilds the roster from a copy of the stored contacts, replacing whatever is in memory, and
     * restores the favorite and pinned lists from stored flags. Contacts of other types are
     * skipped, and no expiry timers are scheduled here.
     */
    private void loadFromStorage() {
        synchronized (lock) {
            ArrayList<Contact> dbContacts = contactStorage.getContactsCopy();

            clearContacts();
            contactsLoaded = true;

            for (Contact contact : dbContacts) {
                if (contact instanceof User) {
                    users.add((User) contact);
                } else if (contact instanceof Group) {
                    groups.add((Group) contact);
                } else if (contact instanceof Camera) {
                    cameras.add((Camera) contact);
                } else {
                    continue;
                }
                if (contact.isFavorite() && !favoriteIds.contains(contact.getId())) {
                    favoriteIds.add(contact.getId());
                }
                if (contact.isPinned() && !pinnedIds.contains(contact.getId())) {
                    pinnedIds.add(contact.getId());
                }
                contactsById.put(contact.getId(), contact);
            }
        }

        if (contactsById.size() > 0) {
            // The event is given the live lists rather than copies.
            ContactLists event = new ContactLists(users, groups, cameras);
            EventBusManager.getDefault().post(event);
        }
    }

    /**
     * Runs on the calling thread and needs contactStorage to be set.
     */
    private void saveContacts(List<Contact> contacts) {
        contactStorage.insertAll(contacts);
    }

    private void deleteContacts(List<String> ids) {
        if (ids == null) {
            return;
        }
        contactStorage.removeContactIds(ids);
    }

    /**
     * Groups users by non-empty role into RoleModels. The first user of a role sets its color and
     * both flags, and later users can only turn a flag on. For example, A (online, no location)
     * then B (online, with location) in one role give online true from A, then map true from B.
     */
    private void rebuildRoles() {
        synchronized (lock) {
            Hashtable<String, RoleModel> updatedRoles = new Hashtable<>();

            if (users != null) {
                for (User user : users) {
                    if (!TextUtils.isEmpty(user.getRole())) {
                        boolean online = false;
                        if (user.getPresence() != null && user.getPresence().isConnected()) {
                            online = true;
                        }
                        boolean hasMap = false;
                        if (user.getLocation() != null) {
                            hasMap = true;
                        }
                        if (updatedRoles.get(user.getRole()) == null) {
                            updatedRoles.put(user.getRole(), new RoleModel(user.getRole(), user.getColor(), online, hasMap));
                            continue;
                        }
                        if (online) {
                            updatedRoles.get(user.getRole()).setHaveOnlineUsers(true);
                            if (hasMap) {
                                updatedRoles.get(user.getRole()).setHaveMapOnlineUsers(true);
                            }
                        }
                    }
                }
            }
            // Replaces the previous table, so roles no longer held by any user disappear.
            roles = updatedRoles;
        }
    }

    private void initContacts() {
        this.loadFromStorage();
    }

    private void prunePinnedIds() {
        // Drops pinned ids whose contact is gone after a reload and keeps the order of the rest.
        Iterator<String> iter = pinnedIds.iterator();
        while ( iter.hasNext() ) {
            String id = iter.next();
            if (!contactsById.containsKey(id))  {
                iter.remove();
            }
        }
    }

    private void releaseStorage() {
        // Does nothing before start, while contactStorage is still null.
        if (contactStorage != null) {
            contactStorage.refresh();
        }
    }

    // utils

    private void copyContactState(Contact to, Contact from) {
        to.setBigImageUri(from.getBigImageUri());
        to.setThumbnailUri(from.getThumbnailUri());

        // While the first server mute sync is pending, groups keep the mute flag from the new
        // load. Users and cameras always keep the old flag.
        if (!(to instanceof Group) || !awaitingMuteSync) {
            to.setMutePtt(from.isMutePtt());
        }

        to.setMuteChat(from.isMuteChat());
        to.setFavorite(from.isFavorite());
        to.setPinned(from.isPinned());
        to.setPushToAction(from.getPushToAction());
        to.setPermission(from.getPermission());
        to.setPttTime(from.getPttTime());
        to.setPriority(from.getPriority());
        to.setInfo(from.getInfo());
        to.setColor(from.getColor());
        to.setRole(from.getRole());
        to.setDepartment(from.getDepartment());
        to.setEmail(from.getEmail());
        to.setPhone(from.getPhone());

        to.setShortCode(from.getShortCode());

        to.setEnabledPttLocking(from.isEnabledPttLocking());

        // A push-to-action on the old user marks the new user Connected. Otherwise a presence that
        // is not disconnected is shared with the new user as the same object.
        if (to instanceof User && from instanceof User) {
            if (!TextUtils.isEmpty(from.getPushToAction())) {
                ((User) to).getPresence().setPresenceType(PresenceType.Connected);
            }
            else if (!((User)from).getPresence().isDisconnected()) {
                ((User) to).setPresence(((User) from).getPresence());
            }
        }

        to.setGroupOnlyBroadcast(from.isGroupOnlyBroadcast());
        to.setGroupAdmin(from.isGroupAdmin());
    }

    /**
     * Mutes each listed id that exists and saves it on the worker thread, then posts all ids,
     * unknown ones included. It never unmutes anything and afterwards ends the wait for good.
     */
    private void applyPendingMutes() {
        if (awaitingMuteSync && pendingMuteIds != null) {
            for (String id : pendingMuteIds) {
                Contact contact = contactsById.get(id);
                if (contact != null) {
                    contact.setMutePtt(true);
                    persistContactAsync(contact);
                }
            }

            EventBusManager.getDefault().post(new IdSet(pendingMuteIds));
        }

        awaitingMuteSync = false;
        pendingMuteIds = null;
    }

    /**
     * Only ad hoc groups with an expiration date get a timer. Any old timer is cancelled first,
     * and a date already in the past leaves none.
     */
    private void scheduleExpiry(String contactId) {
        if (TextUtils.isEmpty(contactId)) {
            return;
        }

        if (!(getContact(contactId) instanceof AddHockGroup)) {
            return;
        }

        AddHockGroup group = (AddHockGroup)getContact(contactId);
        if (group.getExpirationDate() == null) {
            return;
        }

        cancelExpiryTimer(contactId);

        if (group.getExpirationDate().getTime() < new Date().getTime()) {
            return;
        }

        Timer notificationTimer = new Timer(logger + "-ExpiredAddhockGroupNotificationTimer");
        // Fires every second from now on a Timer thread. It turns the remaining time into whole
        // seconds and posts when that is an exact number of minutes listed in expiryAlertMinutes.
        // For example, 900,400 ms left gives 900 s, 900 % 60 = 0 and 900 / 60 = 15, so a notice
        // for 15; 301 s gives none. After expiry the values are negative and never match.
        notificationTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                long millisecondsUntilExpiration = group.getExpirationDate().getTime() - new Date().getTime();
                long secondsUntilExpiration = millisecondsUntilExpiration / 1000;

                if ((secondsUntilExpiration % 60) == 0) {
                    for (int minutes : expiryAlertMinutes) {
                        if ((secondsUntilExpiration / 60) == minutes) {
                            postExpiryNotice(contactId, minutes);
                        }
                    }
                }
            }
        },0, 1000);

        Timer timer = expiryTimers.get(contactId);
        if (timer != null) {
            timer.cancel();
        }

        expiryTimers.put(contactId, notificationTimer);
    }

    /**
     * Removes and stops the timer for one id; an empty id, or an id without a timer, does nothing.
     */
    private void cancelExpiryTimer(String contactId) {
        if (TextUtils.isEmpty(contactId) || expiryTimers == null || mainHandler == null) {
            return;
        }

        Timer task = expiryTimers.remove(contactId);

        if (task != null) {
            task.cancel();
        }
    }

}
