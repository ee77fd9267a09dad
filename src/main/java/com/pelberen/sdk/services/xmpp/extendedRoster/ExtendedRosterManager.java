/*
 * Keeps an in-memory map of extended roster items for one XMPP connection, filled by a versioned
 * roster request and by server pushes. getInstance hands out one manager per connection. That
 * manager asks for the roster after a fresh login, or at once if the connection is already
 * authenticated. Request replies (RosterResultCallback) and pushes (RosterPushHandler) both go
 * through handleRosterResult. It merges items into rosterEntries, sorts their JIDs into added and
 * updated, and passes them to notifyListeners. Loaded listeners are then told of success or
 * failure. The version sent with a request comes only from setRosterVersion.
 */
package com.pelberen.sdk.services.xmpp.extendedRoster;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.Manager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.util.ExceptionCallback;
import org.jivesoftware.smack.util.SuccessCallback;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.EntityJid;
import org.jxmpp.jid.Jid;

public class ExtendedRosterManager
        extends Manager {
    /**
     * Copied into each new manager's rosterLoadedAtLogin by the instance field initializer.
     */
    private static boolean loadAtLoginDefault = true;
    /**
     * When false, the authenticated listener skips the automatic reload.
     */
    private boolean rosterLoadedAtLogin = loadAtLoginDefault;
    private static final Logger LOGGER = Logger.getLogger("ExtendedRoster");
    /**
     * Told after each successful reload (onRosterLoaded, then onRosterVersionReceived) and after
     * each failed one. LinkedHashSet keeps registration order and ignores a second add of the same
     * listener.
     */
    private final Set<ExtendedRosterLoadedListener> rosterLoadedListeners = new LinkedHashSet();
    /**
     * Keyed by each item's JID. ConcurrentHashMap lets getEntry and getRosterEntries read while a
     * result or push is being merged.
     */
    private final Map<BareJid, ExtendedRosterPacket.RosterItem> rosterEntries = new ConcurrentHashMap();
    /**
     * Guarded by lock and told of changes in registration order from notifyListeners.
     */
    private final Set<ExtendedRosterListener> rosterListeners = new LinkedHashSet();
    /**
     * Monitor for rosterListeners and for the snapshot taken in getEntries.
     */
    private final Object lock = new Object();
    /**
     * One manager per connection. Keys are held weakly, so the map's key reference alone doesn't
     * keep a connection alive.
     */
    private static final Map<XMPPConnection, ExtendedRosterManager> INSTANCES = new WeakHashMap();
    /**
     * Private, so only getInstance creates managers. The push handler and login listener are
     * registered before any reload, so pushes that arrive after construction are merged.
     */
    private ExtendedRosterManager(XMPPConnection connection) {
        super(connection);
        connection.registerIQRequestHandler(new RosterPushHandler());

        // After each fresh, non-resumed authentication, the roster is requested again if loading
        // at login is enabled.
        connection.addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {
                if (!isRosterLoadedAtLogin())
                    return;
                // A resumed stream keeps the roster that is already loaded
                if (resumed) {
                    return;
                }
                try {
                    // reload sends its request asynchronously, so here it can only fail on a
                    // missing login. The exception is logged rather than thrown out of the
                    // connection callback.
                    reload();
                } catch (SmackException e) {
                    ExtendedRosterManager.LOGGER.log(Level.SEVERE, "Could not reload Roster",e);
                }
            }

            @Override
            public void connectionClosed() {

            }
        });


        // A manager created on a connection that is already logged in has missed the authenticated
        // callback, so the roster is requested right away.
        if (connection.isAuthenticated() &&
                connection.isAuthenticated()) {
            try {
                reload();
            } catch (SmackException e) {
                ExtendedRosterManager.LOGGER.log(Level.SEVERE, "Could not reload Roster",e);
            }
        }

    }

    /**
     * Holds lock so listeners can't be added or removed during the loop, and callbacks run on the
     * caller's thread. onEntriesAdded and onEntriesUpdated are skipped for empty lists.
     * onRosterVersionChanged is called for each listener even when nothing changed or version is
     * null.
     */
    private void notifyListeners(Collection<Jid> added, Collection<Jid> updated, String version) {
        synchronized (this.lock)
        {
            for (ExtendedRosterListener listener : this.rosterListeners) {
                if (!added.isEmpty())
                {
                    listener.onEntriesAdded(added);
                }
                if (!updated.isEmpty())
                {
                    listener.onEntriesUpdated(updated);
                }
                listener.onRosterVersionChanged(version);
            }
        }
    }

    /**
     * Merges the items of a roster result or push into rosterEntries. Each item replaces the
     * stored one for its JID. It counts as added when nothing was stored, as updated when any
     * compared field differs, and as unchanged otherwise. A non-ExtendedRosterPacket IQ or a null item
     * changes nothing, but listeners still get the version callback.
     */
    private void handleRosterResult(IQ rosterResult, String version)
    {
        LOGGER.log(Level.FINE, "RosterResultListener received {}", rosterResult);
        // Example: rosterEntries holds a, and the result carries a with a changed city plus a new
        // b; b ends up in added and a in updated.
        Collection<Jid> added   = new ArrayList();
        Collection<Jid> updated = new ArrayList();
        Collection unchanged= new ArrayList();
        if ((rosterResult instanceof ExtendedRosterPacket)) {
            ExtendedRosterPacket query = (ExtendedRosterPacket)rosterResult;

            Iterator<ExtendedRosterPacket.RosterItem> i = query.getItems().iterator();
            while (i.hasNext()) {
                ExtendedRosterPacket.RosterItem originalRosterItem = i.next();
                if (originalRosterItem == null)
                {
                }
                else {

                    // Reads the stored item before the put below replaces it. Here
                    // originalRosterItem is the incoming item and updatedRosterItem is the
                    // previously stored one.
                    ExtendedRosterPacket.RosterItem updatedRosterItem = this.rosterEntries.get(originalRosterItem.getJid());
                    // The incoming item is stored in every case, so even an unchanged entry is
                    // replaced by the new object.
                    this.rosterEntries.put(originalRosterItem.getJid(), originalRosterItem);
                    if (updatedRosterItem == null) {
                        // Nothing was stored for this JID before.
                        added.add(originalRosterItem.getJid());
                    }
                    else if ((!TextUtils.equals(originalRosterItem.getColor(), updatedRosterItem.getColor())) || (!TextUtils.equals(originalRosterItem.getDepartment(), updatedRosterItem.getDepartment())) || (!TextUtils.equals(originalRosterItem.getFirstName(), updatedRosterItem.getFirstName())) || (!TextUtils.equals(originalRosterItem.getInfo(), updatedRosterItem.getInfo())) || (!TextUtils.equals(originalRosterItem.getLastName(), updatedRosterItem.getLastName()))
                            || (!TextUtils.equals(originalRosterItem.getPermissionLevel(), updatedRosterItem.getPermissionLevel())) || (!TextUtils.equals(originalRosterItem.getPhone(), updatedRosterItem.getPhone())) || (!TextUtils.equals(originalRosterItem.getEmail(), updatedRosterItem.getEmail())) || (!TextUtils.equals(originalRosterItem.getPriority(), updatedRosterItem.getPriority())) || (!TextUtils.equals(originalRosterItem.getPriority(), updatedRosterItem.getPriority())) || (!TextUtils.equals(originalRosterItem.getShortCode(), updatedRosterItem.getShortCode())) || (!TextUtils.equals(originalRosterItem.getNickname(), updatedRosterItem.getNickname())) || (!TextUtils.equals(originalRosterItem.getRole(), updatedRosterItem.getRole())) || (originalRosterItem.getLevel() != updatedRosterItem.getLevel()) || (originalRosterItem.isMuted() != updatedRosterItem.isMuted()) || (!TextUtils.equals(originalRosterItem.getTitle(), updatedRosterItem.getTitle())) || (!TextUtils.equals(originalRosterItem.getAddress(), updatedRosterItem.getAddress())) || (!TextUtils.equals(originalRosterItem.getCity(), updatedRosterItem.getCity())) || ((originalRosterItem.getAliases() != null) && (!originalRosterItem.getAliases().equals(updatedRosterItem.getAliases()))) || ((originalRosterItem.getTags() != null) && (!originalRosterItem.getTags().equals(updatedRosterItem.getTags()))) || (!TextUtils.equals(originalRosterItem.getDivision(), updatedRosterItem.getDivision())) || (!TextUtils.equals(originalRosterItem.getHeadline(), updatedRosterItem.getHeadline())) || (originalRosterItem.getWeight() != updatedRosterItem.getWeight()) || (originalRosterItem.getRank() != updatedRosterItem.getRank()) || (originalRosterItem.getSequence() != updatedRosterItem.getSequence()) || (originalRosterItem.getCount() != updatedRosterItem.getCount()) || ((originalRosterItem.getLocation() != null) && (!originalRosterItem.getLocation().equals(updatedRosterItem.getLocation())))
                            || ((originalRosterItem.getCoordinates() != null) && (!originalRosterItem.getCoordinates().equals(updatedRosterItem.getCoordinates()))) || (originalRosterItem.isPending() != updatedRosterItem.isPending()) || (originalRosterItem.isBlocked() != updatedRosterItem.isBlocked()) || (!TextUtils.equals(originalRosterItem.getSubtitle(), updatedRosterItem.getSubtitle())) || ((originalRosterItem.getKeywords() != null) && (!originalRosterItem.getKeywords().equals(updatedRosterItem.getKeywords()))) || (originalRosterItem.getRevision() != updatedRosterItem.getRevision()) || (!TextUtils.equals( originalRosterItem.getDisplayName(), updatedRosterItem.getDisplayName())) || (!TextUtils.equals(originalRosterItem.getFooter(), updatedRosterItem.getFooter())) || (!TextUtils.equals(originalRosterItem.getPager(), updatedRosterItem.getPager())) || (!TextUtils.equals(originalRosterItem.getWebsite(), updatedRosterItem.getWebsite())) || (originalRosterItem.isStarred() != updatedRosterItem.isStarred()) || (originalRosterItem.isHidden() != updatedRosterItem.isHidden())) {
                        // Reached when any compared field differs. Strings go through
                        // TextUtils.equals, so two nulls match. Aliases, tags, location,
                        // coordinates and keywords are compared only when the incoming value is
                        // non-null, so an incoming null never counts as a change.
                        updated.add(originalRosterItem.getJid());
                    }
                    else {
                        unchanged.add(originalRosterItem.getJid());
                    }
                }
            }  }
        notifyListeners(added, updated, version);
    }

    /**
     * Synchronized on the class, so two threads asking for the same connection get one manager.
     * The first call constructs it, which may send a roster request at once.
     */
    public static synchronized ExtendedRosterManager getInstance(XMPPConnection connection) {
        Map<XMPPConnection, ExtendedRosterManager> instances = INSTANCES;
        ExtendedRosterManager rosterManager = instances.get(connection);
        if (rosterManager == null) {
            rosterManager = new ExtendedRosterManager(connection);
            instances.put(connection, rosterManager);
        }

        return rosterManager;
    }

    /**
     * Returns false if the listener was already registered.
     */
    public boolean addRosterListener(ExtendedRosterListener rosterListener)
    {
        synchronized (this.lock) {
            return this.rosterListeners.add(rosterListener);
        }
    }

    /**
     * Returns false if the listener was already registered. Only reloads that complete after this
     * call reach it.
     */
    public boolean addRosterLoadedListener(ExtendedRosterLoadedListener rosterLoadedListener) {
        synchronized (rosterLoadedListener) {
            return this.rosterLoadedListeners.add(rosterLoadedListener);
        }
    }

    /**
     * Copies the values under lock into a new HashSet. Callers can iterate or change the result
     * without touching rosterEntries, and it doesn't show later merges.
     */
    public Set<ExtendedRosterPacket.RosterItem> getEntries() {
        synchronized (this.lock) {
            Set<ExtendedRosterPacket.RosterItem> allEntries = new HashSet(this.rosterEntries.size());
            for (ExtendedRosterPacket.RosterItem entry : this.rosterEntries.values()) {
                allEntries.add(entry);
            }
            return allEntries;
        }
    }

    /**
     * Returns null for a null JID instead of passing it to ConcurrentHashMap.get, which throws on
     * a null key, and returns null for an unknown JID.
     */
    public ExtendedRosterPacket.RosterItem getEntry(BareJid bareJid) {
        if (bareJid == null) {
            return null;
        }
        return this.rosterEntries.get(bareJid);
    }

    public boolean isRosterLoadedAtLogin() {
        return rosterLoadedAtLogin;
    }

    /**
     * Returns the live map, not a copy. Callers see later merges, and any change they make goes
     * straight into the manager's state.
     */
    public Map<BareJid, ExtendedRosterPacket.RosterItem> getRosterEntries() {
        return this.rosterEntries;
    }

    /**
     * Returns false if the listener wasn't registered.
     */
    public boolean removeRosterListener(ExtendedRosterListener rosterListener) {
        synchronized (this.lock) {
            return this.rosterListeners.remove(rosterListener);
        }
    }

    /**
     * Returns false if the listener wasn't registered.
     */
    public boolean removeRosterLoadedListener(ExtendedRosterLoadedListener rosterLoadedListener) {
        synchronized (this.rosterLoadedListeners) {
            return this.rosterLoadedListeners.remove(rosterLoadedListener);
        }
    }

    /**
     * Version sent with the next reload, changed only through setRosterVersion. Replies pass their
     * version to listeners but don't update this field.
     */
    private String rosterVersion = "";

    /**
     * Affects only reload calls made afterwards; a request already sent keeps the version it was
     * built with.
     */
    public void setRosterVersion(String version) {
        this.rosterVersion = version;
    }

    /**
     * Throws only when not authenticated. The reply arrives later on RosterResultCallback, or a
     * failure arrives on the error callback below.
     */
    public void reload()
            throws SmackException.NotLoggedInException {
        XMPPConnection connection = getAuthenticatedConnectionOrThrow();

        ExtendedRosterPacket rosterRequest = new ExtendedRosterPacket();
        rosterRequest.setVersion(this.rosterVersion);

        connection.sendIqRequestAsync(rosterRequest).onSuccess(new RosterResultCallback())
                .onError(new ExceptionCallback<Exception>() {
                    @Override
                    public void processException(Exception exception) {
                        // A NotConnectedException is logged at FINE and any other failure at
                        // SEVERE.
                        Level level = (exception instanceof SmackException.NotConnectedException) ? Level.FINE : Level.SEVERE;
                        ExtendedRosterManager.LOGGER.log(level, "Exception reloading extended roster", exception);

                        // Each loaded listener gets onRosterFailed with the same exception.
                        for (ExtendedRosterLoadedListener rosterLoadedListener : ExtendedRosterManager.this.rosterLoadedListeners) {
                            rosterLoadedListener.onRosterFailed(exception);
                        }
                    }
                });
    }

    /**
     * Handles a successful reply to reload: it merges the items, then tells the loaded listeners.
     */
    private class RosterResultCallback
            implements SuccessCallback<IQ> {
        private RosterResultCallback()
        {
        }

        @Override
        public void onSuccess(IQ result) {
            // Assumes the reply was parsed as ExtendedRosterPacket; any other IQ type throws
            // ClassCastException here.
            String version = ((ExtendedRosterPacket) result).getVersion();
            // Entries are merged and ExtendedRosterListeners told before the loaded listeners run,
            // so onRosterLoaded sees the updated map.
            handleRosterResult(result, version);
            // A listener that throws ends the loop, so later loaded listeners miss this reload.
            // The exception is logged, not rethrown.
            try {
                synchronized (rosterLoadedListeners) {
                    for (ExtendedRosterLoadedListener rosterLoadedListener : rosterLoadedListeners) {
                        rosterLoadedListener.onRosterLoaded(ExtendedRosterManager.this);
                        rosterLoadedListener.onRosterVersionReceived(version);
                    }
                }
            }
            catch (Exception e) {
                ExtendedRosterManager.LOGGER.log(Level.WARNING, "RosterLoadedListener threw exception", e);
            }
        }
    }

    /**
     * Handles roster pushes: IQ set stanzas with element pelberen-x-roster in namespace
     * pelberen:roster:x. In sync mode Smack runs these requests one at a time, in arrival order.
     */
    private final class RosterPushHandler
            extends AbstractIqRequestHandler
    {
        private RosterPushHandler()
        {
            super("pelberen-x-roster", "pelberen:roster:x", IQ.Type.set, IQRequestHandler.Mode.sync);
        }

        @Override
        public IQ handleIQRequest(IQ iqRequest) {
            XMPPConnection connection = ExtendedRosterManager.this.connection();

            // The cast assumes this element was parsed into an ExtendedRosterPacket.
            ExtendedRosterPacket rosterPush = (ExtendedRosterPacket)iqRequest;

            String version = rosterPush.getVersion();

            EntityJid ourFullJid = connection
                    .getUser();

            // Without a bound JID the sender can't be checked, so the push is dropped and null is
            // returned, meaning no reply is sent.
            if (ourFullJid == null) {
                ExtendedRosterManager.LOGGER.warning("Ignoring roster push " + iqRequest + " while " + connection + " has no bound resource. This may be a server bug.");

                return null;
            }

            EntityBareJid ourBareJid = ourFullJid.asEntityBareJid();

            // Pushes must come from our own bare JID (or have no 'from')
            Jid from = rosterPush.getFrom();
            if (from != null) {
                // A push from our own full JID is only warned about and then merged. Any other
                // sender that isn't our bare JID gets service_unavailable and nothing is merged.
                if (from.equals(ourFullJid)) {
                    ExtendedRosterManager.LOGGER.warning("Received roster push from full JID. This behavior is since RFC 6121 not longer standard compliant. Please ask your server vendor to fix this and comply to RFC 6121 § 2.1.6. IQ roster push stanza: "+ iqRequest);
                } else if (!from.equals(ourBareJid)) {
                    ExtendedRosterManager.LOGGER.warning("Ignoring roster push with a non matching 'from' ourJid='"+ ourBareJid + "' from='" + from + "'");

                    return IQ.createErrorResponse(iqRequest, StanzaError.Condition.service_unavailable);
                }
            }

            Collection<ExtendedRosterPacket.RosterItem> items = rosterPush.getItems();
            // Only single-item pushes are accepted. For example, a push with zero or two items
            // gets bad_request and leaves rosterEntries untouched.
            if (items.size() != 1) {
                ExtendedRosterManager.LOGGER.warning("Ignoring roster push with not exactly one entry. size=" + items.size());

                return IQ.createErrorResponse(iqRequest, StanzaError.Condition.bad_request);
            }

            // The item is merged and listeners are told before the result IQ is returned, so the
            // server's acknowledgement follows the local update.
            handleRosterResult(rosterPush, version);
            return IQ.createResultIQ(rosterPush);
        }
    }
}
