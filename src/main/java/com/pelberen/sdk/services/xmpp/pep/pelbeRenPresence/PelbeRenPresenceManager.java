/*
 * Keeps one presence manager per XMPP connection, created for each new connection by a registry
 * listener, that handles a custom presence payload over PEP and direct IQs. On construction it
 * registers global parsers, a PEP listener and a handler for incoming presence requests, and it
 * advertises the namespace through service discovery. PEP events carrying the payload are passed
 * to every registered listener under the manager's lock. publishPresence writes to the user's own
 * PEP node and remembers the value, which the request handler then returns to other entities.
 * fetchPresence, requestPresence and requestPresenceInfo read remote presence in three ways: a PEP
 * items query, a direct request IQ and a retrieval IQ.
 */
package com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence;

import pep.PepRetrievalProvider;
import pep.PepPresenceListener;
import pep.PresenceItemProvider;
import pep.PresenceRequest;
import pep.PresenceResultIQ;
import pep.PresenceRetrieveIQ;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Manager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.EmptyResultIQ;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.NamedElement;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.pep.PepListener;
import org.jivesoftware.smackx.pep.PepManager;
import org.jivesoftware.smackx.pubsub.EventElement;
import org.jivesoftware.smackx.pubsub.GetItemsRequest;
import org.jivesoftware.smackx.pubsub.ItemsExtension;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubElementType;
import org.jivesoftware.smackx.pubsub.PubSubException;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.packet.PubSub;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PelbeRenPresenceManager extends Manager
{
    private static final Logger log = LoggerFactory.getLogger("PelbeRenPresenceManager");
    /**
     * Keyed weakly by connection, so an entry can drop once its connection is no longer reachable;
     * reads and writes happen only inside the synchronized getInstanceFor.
     */
    private static final Map<XMPPConnection, PelbeRenPresenceManager> instances = new WeakHashMap<>();

    /**
     * A set, so adding the same listener twice has no effect; it is guarded by the manager's
     * monitor in addListener and onPepEvent.
     */
    private final Set<PepPresenceListener> listeners = new HashSet<>();
    /**
     * Starts as an empty built presence so the request handler has a payload to return before
     * anything is published.
     */
    private XmppPelbeRenPresence presence = XmppPelbeRenPresence.builder().build();

    /**
     * Held in a field so that registerProviders removes and adds the same listener object; a fresh
     * method reference might not match the one added earlier.
     */
    private final PepListener pepListener = this::onPepEvent;

    /**
     * Walks event extensions, then items, then payload items, and skips anything that is not a
     * presence payload, so one event can notify listeners several times if it holds several
     * matching items.
     */
    private void onPepEvent(EntityBareJid from, EventElement pepEvent, Message message)
    {
        if (from == null)
        {
            return;
        }
        for (ExtensionElement packetExtension : pepEvent.getExtensions())
        {
            if (!(packetExtension instanceof ItemsExtension))
            {
                continue;
            }
            ItemsExtension items = (ItemsExtension) packetExtension;
            for (ExtensionElement itemExtension : items.getExtensions())
            {
                if (!(itemExtension instanceof PayloadItem))
                {
                    continue;
                }

                PayloadItem<?> item = (PayloadItem<?>) itemExtension;
                if (!(item.getPayload() instanceof XmppPelbeRenPresence))
                {
                    continue;
                }

                // This local shadows the field: listeners get the received remote presence, not
                // this connection's own stored one.
                XmppPelbeRenPresence presence = (XmppPelbeRenPresence) item.getPayload();

                // Locks the manager, the same monitor addListener uses, so the set is not changed
                // while it is iterated; listeners run while that lock is held.
                synchronized (PelbeRenPresenceManager.this)
                {
                    for (PepPresenceListener listener : listeners)
                    {
                        listener.onPresenceReceived(from, presence);
                    }
                }
            }
        }
    }

    // Answers presence requests with the last published presence of this connection
    private final AbstractIqRequestHandler requestHandler =
            new AbstractIqRequestHandler("request", "http://jabber.org/protocol/widebridgepresence", IQ.Type.get, IQRequestHandler.Mode.async)
            {
                @Override
                public IQ handleIQRequest(IQ iq)
                {
                    try
                    {
                        PresenceResultIQ resultIQ = new PresenceResultIQ();
                        // Copying the stanza id lets the requester's stanza collector match this
                        // answer to its request.
                        resultIQ.setStanzaId(iq.getStanzaId());
                        resultIQ.addExtension(PelbeRenPresenceManager.this.presence);
                        return resultIQ;
                    }
                    catch (Exception e)
                    {
                        com.pelberen.sdk.common.logging.Logger.errorWithThrowable(log, "pelbeRenPresenceRequestHandler.handleIQRequest()(): Error:", e);
                        // On any failure the requester still gets an empty result for its request
                        // instead of no reply.
                        return IQ.createResultIQ(iq);
                    }
                }
            };

    static
    {
        // Runs when the class loads, so only connections created after that get a manager
        // automatically.
        XMPPConnectionRegistry.addConnectionCreationListener(PelbeRenPresenceManager::getInstanceFor);
    }

    public PelbeRenPresenceManager(XMPPConnection connection)
    {
        super(connection);
        registerProviders();

        ServiceDiscoveryManager.getInstanceFor(connection).addFeature("http://jabber.org/protocol/widebridgepresence");
    }

    private void registerProviders()
    {
        PepManager pepManager = PepManager.getInstanceFor(connection());
        // Removes this connection's handler and listener before adding them again so that neither
        // is registered twice.
        connection().unregisterIQRequestHandler(requestHandler);
        pepManager.removePepListener(pepListener);

        // ProviderManager registrations are process-wide, so each new manager replaces the parsers
        // registered by earlier ones.
        ProviderManager.removeExtensionProvider("widebridgepresence", "http://jabber.org/protocol/widebridgepresence");
        ProviderManager.removeIQProvider("item", "http://jabber.org/protocol/widebridgepresence");

        pepManager.addPepListener(pepListener);
        ProviderManager.addIQProvider("item", "http://jabber.org/protocol/widebridgepresence", new PresenceItemProvider());
        ProviderManager.addExtensionProvider("widebridgepresence", "http://jabber.org/protocol/widebridgepresence", new PelbeRenPresenceProvider());
        ProviderManager.addIQProvider("widebridgepepretr", "pelberen:jabber:pep:retrieval", new PepRetrievalProvider());
        connection().registerIQRequestHandler(requestHandler);
    }

    public static synchronized PelbeRenPresenceManager getInstanceFor(XMPPConnection connection)
    {
        PelbeRenPresenceManager pelbeRenPresenceManager = instances.get(connection);

        if (pelbeRenPresenceManager == null)
        {
            pelbeRenPresenceManager = new PelbeRenPresenceManager(connection);
            instances.put(connection, pelbeRenPresenceManager);
        }

        return pelbeRenPresenceManager;
    }

    /**
     * nextResultOrThrow throws on an error reply or timeout. An empty result becomes null, and any
     * other reply is cast to PubSub.
     */
    PubSub requestPubSub(PubSub pubSubReq) throws SmackException.NoResponseException, XMPPException.XMPPErrorException, SmackException.NotConnectedException, InterruptedException
    {
        IQ reply = connection()
                .createStanzaCollectorAndSend(pubSubReq)
                .nextResultOrThrow();

        if (reply instanceof EmptyResultIQ)
        {
            return null;
        }
        else
        {
            return (PubSub) reply;
        }
    }

    public synchronized void addListener(PepPresenceListener presenceListener)
    {
        listeners.add(presenceListener);
    }

    public PresenceRetrieveIQ requestPresenceInfo() throws SmackException.NotConnectedException, InterruptedException, XMPPException.XMPPErrorException, SmackException.NoResponseException
    {
        // Exceptions from sending or from the reply propagate to the caller; the result type is
        // taken from the call's return type.
        PresenceRetrieveIQ pelbeRenPepRetrieval = new PresenceRetrieveIQ(false, "http://jabber.org/protocol/widebridgepresence");
        return connection().createStanzaCollectorAndSend(pelbeRenPepRetrieval).nextResultOrThrow();
    }

    public void publishPresence(XmppPelbeRenPresence presence) throws SmackException.NoResponseException, XMPPException.XMPPErrorException, SmackException.NotConnectedException, InterruptedException, PubSubException.NotALeafNodeException
    {
        // Addressing the user's own bare JID makes this the user's PEP service; the node is
        // created if it does not exist yet.
        PubSubManager pubSubManager = PubSubManager.getInstance(connection(), connection().getUser().asBareJid());

        pubSubManager.tryToPublishAndPossibleAutoCreate("http://jabber.org/protocol/widebridgepresence", new PayloadItem<>(presence));

        // Set only after the publish call returns without throwing, so the request handler serves
        // only a presence that was published.
        this.presence = presence;
    }
    
    /**
     * Returns the first payload item that holds a presence, or null for a null JID, a reply with
     * no matching item, or a caught failure.
     */
    public XmppPelbeRenPresence fetchPresence(Jid jid)
    {
        if (jid == null)
        {
            return null;
        }

        try
        {
            PubSub packet = PubSub.createPubsubPacket(PubSubManager.getPubSubService(connection()), IQ.Type.get,
                    new GetItemsRequest("http://jabber.org/protocol/widebridgepresence"));

            // Overrides the service address chosen above so the items query goes to the target
            // JID's PEP node.
            packet.setTo(jid);

            PubSub reply = requestPubSub(packet);
            ItemsExtension itemsExt = reply == null ? null : (ItemsExtension) reply.getExtension(PubSubElementType.ITEMS);
            if (itemsExt != null)
            {
                List<? extends NamedElement> items = itemsExt.getItems();
                for (NamedElement object : items)
                {
                    PayloadItem<?> item;
                    if (object instanceof PayloadItem<?>)
                    {
                        item = (PayloadItem<?>) object;
                    }
                    else
                    {
                        continue;
                    }

                    // We already requested the pelbeRenPresence node, so the type should
                    // be a PelbeRenPresence object.
                    if (item.getPayload() instanceof XmppPelbeRenPresence)
                    {
                        return (XmppPelbeRenPresence) item.getPayload();
                    }
                }
            }
        }
        catch (SmackException.NoResponseException
                | XMPPException.XMPPErrorException
                | SmackException.NotConnectedException
                | InterruptedException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public XmppPelbeRenPresence requestPresence(Jid to)
    {
        // Stays null if the reply lacks the presence extension; any exception, including a reply
        // of another IQ type failing the cast, is logged and also gives null.
        XmppPelbeRenPresence result = null;
        try
        {
            PresenceRequest request = new PresenceRequest(to);
            PresenceResultIQ response = (PresenceResultIQ) connection().createStanzaCollectorAndSend(request).nextResultOrThrow();
            result = (XmppPelbeRenPresence) response.getExtension("widebridgepresence", "http://jabber.org/protocol/widebridgepresence");
        }
        catch (Exception savedException)
        {
            com.pelberen.sdk.common.logging.Logger.errorWithThrowable(log, "requestPelbeRenPresence(): Error:", savedException);
        }
        return result;
    }

    public void enableNotifyFeature()
    {
        // Under the PEP convention, advertising namespace plus "+notify" asks the server to push
        // this node's events, which then reach onPepEvent.
        ServiceDiscoveryManager.getInstanceFor(connection()).addFeature("http://jabber.org/protocol/widebridgepresence+notify");
    }

    public void disableNotifyFeature()
    {
        ServiceDiscoveryManager.getInstanceFor(connection()).removeFeature("http://jabber.org/protocol/widebridgepresence+notify");
    }
}
