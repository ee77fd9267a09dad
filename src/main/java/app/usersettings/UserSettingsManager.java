/*
 * Publishes, fetches and receives per-user settings payloads over XMPP personal eventing. One
 * manager is kept per connection in a weak map and is created automatically when a connection is
 * built. Constructing a manager registers a PEP listener, which passes every settings payload in
 * an incoming event to the listener set through setListener. setUserNode has to run before
 * publishing: publishSettings returns false while the node name is null, and fetchSettings
 * requests items from whatever node name is stored. Publishing sends a pubsub set whose publish
 * options ask for persistent items and a whitelist access model. Fetching sends a get-items
 * request and returns the first settings payload in the reply.
 */
package app.usersettings;

import com.pelberen.sdk.services.xmpp.userSettings.UserSettingsExtensionElement;

import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Manager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.EmptyResultIQ;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.NamedElement;
import org.jivesoftware.smackx.pep.PepListener;
import org.jivesoftware.smackx.pep.PepManager;
import org.jivesoftware.smackx.pubsub.AccessModel;
import org.jivesoftware.smackx.pubsub.ConfigureNodeFields;
import org.jivesoftware.smackx.pubsub.EventElement;
import org.jivesoftware.smackx.pubsub.GetItemsRequest;
import org.jivesoftware.smackx.pubsub.ItemsExtension;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubElementType;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.PublishItem;
import org.jivesoftware.smackx.pubsub.packet.PubSub;
import org.jivesoftware.smackx.xdata.BooleanFormField;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.ListSingleFormField;
import org.jivesoftware.smackx.xdata.packet.DataForm;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;

import sdk.core.UserSettingsListener;

public class UserSettingsManager extends Manager {

    /**
     * Weak keys let a manager be dropped once nothing else references its connection; reads and
     * writes go through the synchronized getInstanceFor.
     */
    private static final Map<XMPPConnection, UserSettingsManager> instances = new WeakHashMap<>();
    /**
     * Static, so one node name is shared by every manager in the process; setUserNode assigns it.
     */
    public static String storageNode = null;
    static {
        // Runs when the class loads and creates a manager for each connection created after that,
        // which registers the PEP listener without explicit setup.
        XMPPConnectionRegistry.addConnectionCreationListener(UserSettingsManager::getInstanceFor);
    }

    /**
     * Kept in a field so that the same reference is removed and re-added; a fresh method reference
     * would be a different object, and removePepListener would not match it.
     */
    private final PepListener pepListener = this::handlePepEvent;

    public UserSettingsManager(XMPPConnection connection) {
        super(connection);

        registerPepListener();
    }

    private void registerPepListener() {
        PepManager pepManager = PepManager.getInstanceFor(connection());

        // Removing first keeps the listener from being registered twice with the shared PEP
        // manager.
        pepManager.removePepListener(pepListener);
        pepManager.addPepListener(pepListener);
    }

    /**
     * Assigned under the manager's monitor by setListener and called under the same monitor by
     * handlePepEvent.
     */
    private UserSettingsListener listener;

    /**
     * Walks each items extension in the event and each payload item inside it. Every
     * UserSettingsExtensionElement payload goes to the listener, so one event can trigger several
     * callbacks; other elements and payload types are skipped.
     */
    private void handlePepEvent(EntityBareJid from, EventElement event, Message message) {
        // Events without a sender bare JID are ignored.
        if (from == null) {
            return;
        }
        for (ExtensionElement extensionElement : event.getExtensions()) {
            if (!(extensionElement instanceof ItemsExtension)) {
                continue;
            }

            ItemsExtension items = (ItemsExtension) extensionElement;
            for (ExtensionElement e : items.getExtensions()) {

                if (!(e instanceof PayloadItem)) {
                    continue;
                }

                PayloadItem<?> payloadItem = (PayloadItem<?>) e;
                if (!(payloadItem.getPayload() instanceof UserSettingsExtensionElement)) {
                    continue;
                }

                UserSettingsExtensionElement settingsElement = (UserSettingsExtensionElement) payloadItem.getPayload();
                // Locking the manager means the callback sees the listener stored by the
                // synchronized setListener, and a replacement waits until the running callback
                // returns.
                synchronized (UserSettingsManager.this) {
                    listener.onUserSettingsReceived(from, settingsElement);
                }
            }
        }
    }

    /**
     * Looks up or creates the manager for a connection. Example: two calls with connection A
     * return one cached instance, and a first call with connection B builds and caches a second
     * one.
     */
    public static synchronized UserSettingsManager getInstanceFor(XMPPConnection connection) {
        UserSettingsManager manager = instances.get(connection);
        if (manager == null) {
            manager = new UserSettingsManager(connection);
            instances.put(connection, manager);
        }
        return manager;
    }

    PubSub sendPubSub(PubSub request)
            throws SmackException.NoResponseException, XMPPException.XMPPErrorException, SmackException.NotConnectedException,
            InterruptedException {
        // Blocks until a reply arrives; a timeout throws NoResponseException and an error reply
        // throws XMPPErrorException.
        IQ iq = connection().createStanzaCollectorAndSend(request).nextResultOrThrow();
        // An empty result IQ becomes null, which callers read as no data; any other reply is cast
        // to PubSub.
        return iq instanceof EmptyResultIQ ? null : (PubSub) iq;
    }

    synchronized public void setListener(UserSettingsListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when the reply is a pubsub payload. An empty result, a null argument, an
     * unset node, or any caught exception gives false; the caught exceptions are only printed.
     */
    public boolean publishSettings(Jid jid, UserSettingsExtensionElement userSettingsElement)
            throws SmackException.NoResponseException, XMPPException.XMPPErrorException,
            SmackException.NotConnectedException, InterruptedException {

        try {
            if (storageNode == null || jid == null || userSettingsElement == null) {
                return false;
            }

            // Asks the node to keep published items.
            BooleanFormField persistField =
                    FormField
                            .booleanBuilder(ConfigureNodeFields.persist_items.getFieldName())
                            .setValue(true)
                            .build();

            // Requests the whitelist access model for the node.
            ListSingleFormField accessModelField =
                    FormField.listSingleBuilder(ConfigureNodeFields.access_model.getFieldName())
                            .setValue(AccessModel.whitelist)
                            .build();

            // The raw PublishItem constructor needs the unchecked suppression; the item carries
            // the settings element as its payload on the shared storage node.
            @SuppressWarnings("unchecked")
            PublishItem<PayloadItem<UserSettingsExtensionElement>> publishItem =
                    new PublishItem(storageNode, new PayloadItem<UserSettingsExtensionElement>(userSettingsElement));
            PubSub request =
                    PubSub.createPubsubPacket(PubSubManager.getPubSubService(connection()), IQ.Type.set, publishItem);
            // Replaces the pubsub service address set by createPubsubPacket, so the request is
            // sent to the given JID.
            request.setTo(jid);

            // A submit form of the publish-options type that carries the two node settings built
            // above.
            DataForm submitForm =
                    DataForm.builder()
                            .setFormType("http://jabber.org/protocol/pubsub#publish-options")
                            .setType(DataForm.Type.submit)
                            .addField(persistField)
                            .addField(accessModelField)
                            .build();

            // Attached to the request as an extension, so the options are sent together with the
            // publish item.
            PublishOptionsElement optionsElement =
                    new PublishOptionsElement(PubSubElementType.PUBLISH_OPTIONS, submitForm);
            request.addExtension(optionsElement);

            return sendPubSub(request) != null;

        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException |
                SmackException.NotConnectedException | InterruptedException | IllegalArgumentException e) {
            // After printing, control falls through to the final return false.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the first settings payload among the items on the storage node. It returns null for
     * a null JID, an empty result, a reply without an items element, no matching payload, or a
     * caught failure.
     */
    public UserSettingsExtensionElement fetchSettings(Jid jid) {
        if (jid == null) {
            return null;
        }

        try {
            PubSub request =
                    PubSub.createPubsubPacket(PubSubManager.getPubSubService(connection()), IQ.Type.get,
                            new GetItemsRequest(storageNode));
            // As in publishSettings, the request goes to the given JID rather than to the pubsub
            // service.
            request.setTo(jid);
            PubSub reply = sendPubSub(request);
            if (reply == null) {
                return null;
            }
            ItemsExtension itemsElem = (ItemsExtension) reply.getExtension(PubSubElementType.ITEMS);
            if (itemsElem != null) {
                //noinspection rawtypes
                for (NamedElement e : itemsElem.getItems()) {
                    // Items that are not payload items, or whose payload is another type, are
                    // skipped; the first match is returned and later items are never examined.
                    if (e instanceof PayloadItem && ((PayloadItem<?>) e).getPayload() instanceof UserSettingsExtensionElement) {
                        return (UserSettingsExtensionElement) ((PayloadItem<?>) e).getPayload();
                    }
                }
            }
        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException |
                SmackException.NotConnectedException | InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The name is the prefix storage:user_data: followed by the given string, so a JID string j
     * gives storage:user_data:j. Because the field is static, the most recent call on any manager
     * applies to all of them.
     */
    public void setUserNode(String jidString) {
        storageNode = "storage:user_data:" + jidString;
    }
}
