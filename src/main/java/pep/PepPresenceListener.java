package pep;

import com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence.XmppPelbeRenPresence;

import org.jxmpp.jid.EntityBareJid;

/**
 * Told of each PelbeRen presence a contact publishes on its PEP node.
 */
public interface PepPresenceListener {

    void onPresenceReceived(EntityBareJid from, XmppPelbeRenPresence presence);
}
